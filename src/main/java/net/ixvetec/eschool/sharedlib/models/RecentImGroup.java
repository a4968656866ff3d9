/*
 * Summary of a recent instant-message group: message counts, thumbnail data and title lines, read
 * with optX defaults so missing keys give 0 or empty strings. fromJson maps an array to a list.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentImGroup {

    public int Total_Messages_Count;
    public int Total_Unread_Messages_Count;
    public String Thumbnail_Type;
    public String Thumbnail;
    public String Group_Title;
    public String Group_Subtitle;
    public int FK_Gender_ID;

    public RecentImGroup(JSONObject object){
        this.Total_Messages_Count = object.optInt("Total_Messages_Count");
        this.Total_Unread_Messages_Count = object.optInt("Total_Unread_Messages_Count");
        this.FK_Gender_ID = object.optInt("FK_Gender_ID");
        this.Thumbnail_Type = object.optString("Thumbnail_Type");
        this.Thumbnail = object.optString("Thumbnail");
        this.Group_Title = object.optString("Group_Title");
        this.Group_Subtitle = object.optString("Group_Subtitle");
    }

    /**
     * Elements that are not JSON objects make getJSONObject throw; they are logged and skipped. An
     * empty array gives an empty list.
     */
    public static ArrayList<RecentImGroup> fromJson(JSONArray jsonObjects) {
        ArrayList<RecentImGroup> groups = new ArrayList<RecentImGroup>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                groups.add(new RecentImGroup(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return groups;
    }
}
