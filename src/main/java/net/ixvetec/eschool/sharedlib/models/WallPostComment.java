/*
 * Parses one comment on a wall post into fields, converting Comment_Date into a Calendar, and
 * fromJson builds a list from an array, skipping elements that are not objects.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallPostComment {
    public String comment_id;
    public int user_id;
    public String display_name;
    public String comment;
    public String comment_date;
    public int user_type_id;
    public String user_type_name;

    public Calendar comment_date_raw;

    /**
     * The no-arg constructor leaves comment_date_raw null, whereas the JSON constructor always
     * sets it.
     */
    public WallPostComment(){}

    public WallPostComment(JSONObject jsonObject)
    {
        // comment_id is read as a String, so a numeric id 42 becomes "42"; user_type_id comes from
        // FK_Table_ID.
        comment_id = jsonObject.optString("PK_Teacher_Class_Post_Comment_ID");
        user_id = jsonObject.optInt("FK_User_ID");
        display_name = jsonObject.optString("Display_Name");
        comment = jsonObject.optString("Comment");
        comment_date = jsonObject.optString("Comment_Date");
        user_type_id = jsonObject.optInt("FK_Table_ID");
        user_type_name = jsonObject.optString("User_Type");

        // The pattern requires milliseconds after a dot. A missing or shorter Comment_Date throws
        // ParseException, which is printed and leaves comment_date_raw at the current time, not
        // null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date date;
        try {
            comment_date_raw = Calendar.getInstance();
            date = format.parse(jsonObject.optString("Comment_Date"));
            comment_date_raw.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<WallPostComment> fromJson(JSONArray jsonObjects) {
        ArrayList<WallPostComment> wallPostComments = new ArrayList<WallPostComment>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                wallPostComments.add(new WallPostComment(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wallPostComments;
    }
}
