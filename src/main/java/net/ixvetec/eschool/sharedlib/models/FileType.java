/*
 * Parses file-type records from JSON, each with its list of allowed extensions, and turns a list
 * of them into dotted extension strings. fromJson builds one FileType per array element, and each
 * constructor hands its "Extensions" array to FileExtension.fromJson. GetExtensionsArray then
 * flattens the extensions of every type into one array.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileType {
    public int PK_File_Type_ID;
    public String File_Type_Name;
    public ArrayList<FileExtension> File_Type_Extensions;

    public FileType(JSONObject object) {
        PK_File_Type_ID = object.optInt("PK_File_Type_ID");
        File_Type_Name = object.optString("File_Type_Name");
        // isNull is true for a missing key as well as a JSON null, so both cases give an empty
        // list rather than null. An empty array also gives an empty list, so GetExtensionsArray
        // can loop without null checks.
        File_Type_Extensions = (!object.isNull("Extensions") && (object.optJSONArray("Extensions").length() > 0)) ? FileExtension.fromJson(object.optJSONArray("Extensions")) : new ArrayList<FileExtension>();
    }

    /**
     * Keeps the input order and does not remove duplicates: types with extensions "pdf" and then
     * "doc", "pdf" give {".pdf", ".doc", ".pdf"}. An empty input list gives an empty array.
     */
    public static String[] GetExtensionsArray(List<FileType> fileTypes) {
        List<String> exts = new ArrayList<>();
        for (FileType fileType : fileTypes) {
            for (FileExtension fileExtension : fileType.File_Type_Extensions) {
                exts.add(String.format(".%s", fileExtension.File_Type_Extension));
            }
        }
        return exts.toArray(new String[exts.size()]);
    }

    public static ArrayList<FileType> fromJson(JSONArray jsonObjects) {
        ArrayList<FileType> fileTypes = new ArrayList<FileType>();

        for (int i = 0; i < jsonObjects.length(); i++) {
            // getJSONObject throws when an element is not an object; that element is logged and
            // skipped, so the result can be shorter than the input array.
            try {
                fileTypes.add(new FileType(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return fileTypes;
    }
}
