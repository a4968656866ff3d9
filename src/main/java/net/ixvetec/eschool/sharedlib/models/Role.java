/*
 * Maps a user-role JSON row to a Role, and a JSONArray of such rows to a list. Missing keys give 0
 * for the ints and an empty string for the names, because the constructor only uses optInt and
 * optString.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Role {
    public int SNo;
    public int PK_User_Role_ID;
    public int FK_User_ID;
    public int FK_Role_ID;
    public String Role_Name;
    public String User_Name;
    public String Display_Name;

    public Role(JSONObject object) {
        this.SNo = object.optInt("SNo");
        this.PK_User_Role_ID = object.optInt("PK_User_Role_ID");
        this.FK_User_ID = object.optInt("FK_User_ID");
        this.FK_Role_ID = object.optInt("FK_Role_ID");
        this.Role_Name = object.optString("Role_Name");
        this.User_Name = object.optString("User_Name");
        this.Display_Name = object.optString("Display_Name");
    }
    public static ArrayList<Role> fromJson(JSONArray jsonObjects) {
        ArrayList<Role> roles = new ArrayList<Role>();
        // Elements that are not JSON objects are logged and left out rather than stopping the
        // loop.
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                roles.add(new Role(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roles;
    }
}
