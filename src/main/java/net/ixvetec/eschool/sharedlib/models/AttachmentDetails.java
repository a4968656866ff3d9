/*
 * Maps an uploaded file's details from JSON, keeping both the English and the Arabic copies of its
 * name, description and upload status message. The constructor then fills the three unsuffixed
 * fields from one language set, chosen by Util.getLang(), so display code can read them without
 * checking the language. UploadStatus groups three named status codes. fromJson builds a list from
 * a JSON array, skipping elements that are not objects.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import net.ixvetec.eschool.sharedlib.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentDetails {
    public int FileId;
    public String FileURL;
    public String FileIconURL;
    public int FileTypeId;
    public String FileSizeFriendly;
    public String FileUploadStatusMessageEn;
    public String FileUploadStatusMessageAr;
    public int FileUploadStatusId;
    public String FileNameEn;
    public String FileNameAr;
    public String FileDescriptionEn;
    public String FileDescriptionAr;

    public String FileUploadStatusMessage;
    public String FileName;
    public String FileDescription;

    /**
     * The constructor does not set this, so it stays null after parsing.
     */
    public String fileBase64String;


    public AttachmentDetails(JSONObject jsonObject){
        FileId = jsonObject.optInt("FileId");
        FileURL = jsonObject.optString("FileURL");
        FileIconURL = jsonObject.optString("FileIconURL");
        FileTypeId = jsonObject.optInt("FileTypeId");
        FileSizeFriendly = jsonObject.optString("FileSizeFriendly");
        FileUploadStatusMessageEn = jsonObject.optString("FileUploadStatusMessageEn");
        FileUploadStatusMessageAr = jsonObject.optString("FileUploadStatusMessageAr");
        FileUploadStatusId = jsonObject.optInt("FileUploadStatusId");
        FileNameEn = jsonObject.optString("FileNameEn");
        FileNameAr = jsonObject.optString("FileNameAr");
        FileDescriptionEn = jsonObject.optString("FileDescriptionEn");
        FileDescriptionAr = jsonObject.optString("FileDescriptionAr");


        // Only the exact value "en" picks the En fields; any other value, including a different
        // case such as "EN", picks the Ar fields. The choice is fixed at construction, so a later
        // language change does not update objects that already exist.
        if(Util.getLang().equals("en")){
            FileUploadStatusMessage = FileUploadStatusMessageEn;
            FileName = FileNameEn;
            FileDescription = FileDescriptionEn;
        } else {
            FileUploadStatusMessage = FileUploadStatusMessageAr;
            FileName = FileNameAr;
            FileDescription = FileDescriptionAr;
        }

    }

    public static class UploadStatus{
        public static final int Loading = 4711;
        public static final int Done = 4713;
        public static final int Failed = 4715;
    }

    public static ArrayList<AttachmentDetails> fromJson(JSONArray jsonObjects) {
        ArrayList<AttachmentDetails> attachments = new ArrayList<AttachmentDetails>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                attachments.add(new AttachmentDetails(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return attachments;
    }
}
