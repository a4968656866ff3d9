/*
 * Maps one wall post record, with its author, counters, class names and text, onto fields, and
 * derives isLiked and a Calendar for the post date. fromJson converts an array, and
 * WallPostGradeAndClass builds a grade-class label.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;
import java.util.Calendar;

import net.ixvetec.eschool.sharedlib.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallPost {
    public String student_name;
    public String student_number;
    public String subject_name;
    public int liked;
    public int views_count;
    public int likes_count;
    public int comments_count;
    public int teacher_class_id;
    public int user_id;
    public int teacher_class_post_id;
    public String image_name;
    public String teacher_name;
    public String user_display_name;
    public String unread;
    public String course_name;
    public String Class_Name;
    public String Grade_Name;
    public String Grade_Name_En;
    public String Class_Name_En;
    public String Grade_Name_Ar;
    public String Class_Name_Ar;

    public String post_text;
    public String post_date;

    public boolean isLiked;

    public Calendar post_date_raw;

    public WallPost(JSONObject jsonObject)
    {
        // Several fields take keys with other names: student_name from First_Name, liked from
        // YouLiked, teacher_class_id from PK_Teacher_Class_ID, user_id from PK_User_ID, image_name
        // from ImageName and unread from UNREAD.
        student_name = jsonObject.optString("First_Name");
        course_name = jsonObject.optString("Course_Name");
        subject_name = jsonObject.optString("Subject_Name");
        liked = jsonObject.optInt("YouLiked");
        // isLiked is true only for exactly 1; 0, an absent key or any other number, such as 2,
        // gives false.
        if(liked == 1){
            isLiked = true;
        } else {
            isLiked = false;
        }
        views_count = jsonObject.optInt("Views_Count");
        likes_count = jsonObject.optInt("Likes_Count");
        comments_count = jsonObject.optInt("Comments_Count");
        teacher_class_id = jsonObject.optInt("PK_Teacher_Class_ID");
        user_id = jsonObject.optInt("PK_User_ID");
        teacher_class_post_id = jsonObject.optInt("PK_Teacher_Class_Post_ID");
        image_name = jsonObject.optString("ImageName");
        // unread stays a String, so a numeric 3 arrives as "3" and an absent key as "".
        unread = jsonObject.optString("UNREAD");

        teacher_name = jsonObject.optString("Teacher_Name");

        user_display_name = jsonObject.optString("Display_Name");
        student_number = jsonObject.optString("Student_Number");
        post_text =jsonObject.optString("Post");
        post_date =jsonObject.optString("Post_Date");

        Grade_Name =jsonObject.optString("Grade_Name");
        Class_Name =jsonObject.optString("Class_Name");
        Class_Name_Ar =jsonObject.optString("Class_Name_Ar");
        Class_Name_En =jsonObject.optString("Class_Name_En");
        Grade_Name_En =jsonObject.optString("Grade_Name_En");
        Grade_Name_Ar =jsonObject.optString("Grade_Name_Ar");

        // Post_Date is read twice: it is kept as text in post_date and converted by DateUtil into
        // post_date_raw.
        post_date_raw = DateUtil.GetCalendarDateTimeFromString(jsonObject.optString("Post_Date"));
    }

    /**
     * Builds one WallPost per element in order; an element that is not an object is printed and
     * skipped.
     */
    public static ArrayList<WallPost> fromJson(JSONArray jsonObjects) {
        ArrayList<WallPost> wallPosts = new ArrayList<WallPost>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                wallPosts.add(new WallPost(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wallPosts;
    }

    /**
     * Gives an empty label only when both Grade_Name and Class_Name_En are empty. Otherwise it
     * returns grade, dash, class with the dash kept, so "7" and "" give "7-". Only the English
     * class name is used.
     */
    public String WallPostGradeAndClass()
    {
        if (Grade_Name.equals("") && Class_Name_En.equals(""))
            return "";
        else
            return String.format("%s-%s", Grade_Name, Class_Name_En);
    }
}
