/*
 * Maps subject rows from JSON into Subject objects holding a subject id, a name and a course id.
 * The empty constructor leaves these as 0 and null.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subject {
    public int FK_Subject_ID;
    public String Subject_Name;
    public int FK_Course_ID;

    public Subject(){
    }

    public Subject(JSONObject object) {
        FK_Subject_ID = object.optInt("FK_Subject_ID");
        Subject_Name = object.optString("Subject_Name");
        FK_Course_ID = object.optInt("FK_Course_ID");

    }

    public static ArrayList<Subject> fromJson(JSONArray jsonObjects) {
        ArrayList<Subject> subjects = new ArrayList<Subject>();
        // Elements that are not JSON objects are printed and skipped instead of aborting the whole
        // list.
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                subjects.add(new Subject(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subjects;
    }
}
