/*
 * Maps a file type extension's id and text from JSON and builds a list from a JSON array. A
 * missing key gives 0 or "", and elements that are not objects are logged and skipped, so the list
 * can be shorter than the array.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileExtension {
    public int PK_File_Type_Extension_ID;
    public String File_Type_Extension;

    public FileExtension(JSONObject jsonObject){
        PK_File_Type_Extension_ID = jsonObject.optInt("PK_File_Type_Extension_ID");
        File_Type_Extension = jsonObject.optString("File_Type_Extension");
    }

    public static ArrayList<FileExtension> fromJson(JSONArray jsonObjects) {
        ArrayList<FileExtension> fileExtensions = new ArrayList<FileExtension>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                fileExtensions.add(new FileExtension(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fileExtensions;
    }
}
