/*
 * Turns the JSON rows of a recent instant-message contact list into RecentImUser objects. The
 * constructor copies each field by its JSON key with optInt and optString, so a missing or
 * unconvertible key becomes 0 or an empty string instead of an error. fromJson walks a JSONArray
 * and builds one object per element.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;
import java.util.Calendar;

import net.ixvetec.eschool.sharedlib.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentImUser {
    public int User_ID;
    public int Teacher_Class_ID;
    public int FK_Student_Class_ID;
    public int Total_Messages_Count;
    public int Total_Unread_Messages_Count;
    public int PK_Last_Instant_Message_ID;
    public String User_Display_Name;
    public String User_Subtitle_1;
    public String User_Subtitle_2;
    public String Thumbnail;
    public String Thumbnail_Type;
    public String Last_Message;
    public String Last_Message_Sent_Date;
    public Calendar Last_Message_Sent_Date_Raw;

    public RecentImUser(JSONObject object) {
        this.User_ID = object.optInt("User_ID");
        this.Teacher_Class_ID = object.optInt("Teacher_Class_ID");
        this.FK_Student_Class_ID = object.optInt("FK_Student_Class_ID");
        this.Total_Messages_Count = object.optInt("Total_Messages_Count");
        this.Total_Unread_Messages_Count = object.optInt("Total_Unread_Messages_Count");
        this.PK_Last_Instant_Message_ID = object.optInt("PK_Last_Instant_Message_ID");
        this.User_Display_Name = object.optString("User_Display_Name");
        this.User_Subtitle_1 = object.optString("User_Subtitle_1");
        this.User_Subtitle_2 = object.optString("User_Subtitle_2");
        this.Thumbnail = object.optString("Thumbnail");
        this.Thumbnail_Type = object.optString("Thumbnail_Type");
        this.Last_Message = object.optString("Last_Message");
        this.Last_Message_Sent_Date = object.optString("Last_Message_Sent_Date");
        // The raw send date is read as a string and turned into a Calendar by DateUtil, while
        // Last_Message_Sent_Date keeps the server's display text unchanged.
        String nativeDate = object.optString("Last_Message_Sent_Date_Raw");
        this.Last_Message_Sent_Date_Raw = DateUtil.GetCalendarDateTimeFromString(nativeDate);
    }

    public static ArrayList<RecentImUser> fromJson(JSONArray jsonObjects) {
        ArrayList<RecentImUser> users = new ArrayList<RecentImUser>();
        // An element that is not a JSON object makes getJSONObject throw. It is logged and
        // skipped, so the result can be shorter than the input and keeps the order of the elements
        // that parsed.
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                users.add(new RecentImUser(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }
}
