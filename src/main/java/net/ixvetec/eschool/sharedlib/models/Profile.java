/*
 * Short parent profile read from JSON with optX defaults. fromJson maps an array to a list.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile {


    public String name;
    public String parent_id;
    public  String kinship;
    public boolean isUpdated;

    public Profile(JSONObject object) {
        this.name = object.optString("Parent_Name");
        this.kinship = object.optString("Kinship_Name");
        // Kept as a string through optString, so a numeric id arrives as its text form, or empty
        // when missing.
        this.parent_id = object.optString("PK_Parent_ID");
        this.isUpdated = object.optBoolean("Is_Updated_By_Parent");
    }
    /**
     * Elements that are not JSON objects are logged and skipped.
     */
    public static ArrayList<Profile> fromJson(JSONArray jsonObjects) {
        ArrayList<Profile> Profiles = new ArrayList<Profile>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                Profiles.add(new Profile (jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return Profiles;
    }
}
