/*
 * Holds one email attachment. It is built either from a local File, which is read into a Base64
 * string and measured, or from JSON, which carries only the Base64 text and a file name. fromJson
 * builds a list from a JSON array, skipping elements that are not objects, and emptyAttachments
 * returns a new empty list on each call.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ixvetec.eschool.sharedlib.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailAttachment {

    public String attachmentBase64String;
    public String attachmentFileNameExtension;
    public File file;
    public double fileSize;
    public String fileSizeText;
    public String extension;

    public EmailAttachment(File file){
        this.attachmentBase64String = FileUtil.fileToBase64String(file);
        // Holds the whole file name, extension included.
        this.attachmentFileNameExtension = file.getName();
        this.file = file;
        // The size in bytes, widened to double; File.length gives 0 for a file that does not
        // exist.
        this.fileSize = file.length();
        this.fileSizeText = FileUtil.getFileSize(file);

        // The extension keeps its leading dot, e.g. "/x/a.pdf" gives ".pdf". A name without a dot
        // gives "".
        extension =  file.getName().lastIndexOf(".") < 0 ? "" : file.getName().substring(file.getName().lastIndexOf("."));
    }


    /**
     * Sets only the two text fields, so file, fileSizeText and extension stay null and fileSize
     * stays 0.
     */
    public EmailAttachment(JSONObject jsonObject){
        attachmentBase64String = jsonObject.optString("attachmentBase64String");
        attachmentFileNameExtension = jsonObject.optString("attachmentFileNameExtension");
    }

    public static List<EmailAttachment> emptyAttachments() {
        return new ArrayList<EmailAttachment>();
    }

    public static ArrayList<EmailAttachment> fromJson(JSONArray jsonObjects) {
        ArrayList<EmailAttachment> attachments = new ArrayList<EmailAttachment>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                attachments.add(new EmailAttachment(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return attachments;
    }

}
