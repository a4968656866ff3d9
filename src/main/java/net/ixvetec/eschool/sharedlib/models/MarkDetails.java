/*
 * Parses a mark broken into course divisions from JSON. Each entry gives a division name, the
 * student's mark and the maximum mark. Elements that are not objects are logged and skipped.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkDetails {
    public String course_division_name;
    public String course_division_mark;
    public String course_division_max_mark;
    /**
     * Holds the "FK_Subject_ID" value read as a string, not a course key.
     */
    public String course_id;

    public MarkDetails(JSONObject object) {
        // The JSON keys differ from the field names: "Student_Division_Mark" goes to
        // course_division_mark and "Max_Mark" goes to course_division_max_mark.
        course_division_name = object.optString("Course_Division_Name");
        course_division_mark = object.optString("Student_Division_Mark");
        course_division_max_mark = object.optString("Max_Mark");
        course_id = object.optString("FK_Subject_ID");
    }

    public static ArrayList<MarkDetails> fromJson(JSONArray jsonObjects) {
        ArrayList<MarkDetails> markDetails = new ArrayList<MarkDetails>();

        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                markDetails.add(new MarkDetails(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return markDetails;
    }
}
