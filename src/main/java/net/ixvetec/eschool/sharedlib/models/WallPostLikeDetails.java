/*
 * Parses one like on a wall post: the liking user's FK_User_ID, FK_Table_ID and a nested
 * User_Details object with names and user type. fromJson builds a list from an array, skipping
 * elements that are not objects.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallPostLikeDetails {
    public int FK_User_ID;
    public int FK_Table_ID;
    public User_Details user_details;

    public WallPostLikeDetails(JSONObject jsonObject)
    {
        FK_User_ID = jsonObject.optInt("FK_User_ID");
        FK_Table_ID = jsonObject.optInt("FK_Table_ID");
        // If "User_Details" is absent, optJSONObject gives null and User_Details receives an empty
        // object.
        JSONObject details = jsonObject.optJSONObject("User_Details");
        user_details = new User_Details(details != null ? details : new JSONObject());
    }

    public static ArrayList<WallPostLikeDetails> fromJson(JSONArray jsonObjects) {
        ArrayList<WallPostLikeDetails> wallPostLikeDetails = new ArrayList<WallPostLikeDetails>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                wallPostLikeDetails.add(new WallPostLikeDetails(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wallPostLikeDetails;
    }

    /**
     * This is an inner class, not a static one, so each instance belongs to a WallPostLikeDetails,
     * and code outside needs an enclosing instance to create one. Absent keys give empty strings.
     */
    public class User_Details {
        public String Name;
        public String Name_En;
        public String Name_Ar;
        public String User_Type;

        public User_Details(JSONObject jsonObject)
        {
            Name = jsonObject.optString("Name");
            Name_En = jsonObject.optString("Name_En");
            Name_Ar = jsonObject.optString("Name_Ar");
            User_Type = jsonObject.optString("User_Type");
        }
    }
}
