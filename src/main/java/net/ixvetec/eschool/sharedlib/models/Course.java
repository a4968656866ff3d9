/*
 * Maps a course record from JSON, with the ids and names of its teacher, class, grade and subject,
 * and builds a list from a JSON array, skipping elements that are not objects.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course {
    public int id;
    public int teacher_id;
    public int class_id;
    public int grade_id;
    public int subject_id;
    public int student_class_id;
    public String teacher_name;
    public String course_name;
    public String subject_name;
    public String grade_name;
    public String class_name;
    public String teacher_display_name;


    public Course(JSONObject jsonObject){
        // Field names differ from the JSON keys: id comes from FK_Course_ID and subject_id from
        // PK_Subject_ID. A missing key leaves the int at 0.
        id = jsonObject.optInt("FK_Course_ID");
        teacher_id = jsonObject.optInt("FK_Teacher_ID");
        class_id = jsonObject.optInt("FK_Class_ID");
        grade_id = jsonObject.optInt("FK_Grade_ID");
        subject_id = jsonObject.optInt("PK_Subject_ID");
        student_class_id = jsonObject.optInt("FK_Student_Class_ID");

        subject_name = jsonObject.optString("Subject_Name");
        teacher_name = jsonObject.optString("Teacher_Name");
        course_name = jsonObject.optString("Course_Name");
        grade_name = jsonObject.optString("Grade_Name");
        // class_name takes the English class name key, and teacher_display_name below reads
        // Display_Name, which is separate from Teacher_Name.
        class_name = jsonObject.optString("Class_Name_En");
        teacher_display_name = jsonObject.optString("Display_Name");

    }

    public static List<Course> fromJson(JSONArray jsonObjects) {
        List<Course> courses = new ArrayList<Course>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                courses.add(new Course(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return courses;
    }


}
