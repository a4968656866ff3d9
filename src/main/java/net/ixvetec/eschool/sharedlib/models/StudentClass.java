/*
 * Maps a class-roster JSON row into a StudentClass, and a JSONArray of rows into a list. Each row
 * holds a student count, grade, class and school-year ids, and grade, stage and class names in
 * several variants. Each key is read with optInt or optString, so absent keys become 0 or an empty
 * string and never throw.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentClass {
    public int Students_Count;
    public int FK_Grade_ID;
    public int FK_Class_ID;
    public int FK_School_Year_ID;

    public String School_Year;
    public String Stage_Name;
    public String Grade_Name;
    public String Class_Name;
    public String Class_Name_Ar;
    public String Class_Name_En;
    public String Grade_Name_En;
    public String Grade_Name_Ar;
    public String Stage_Name_En;
    public String Stage_Name_Ar;

    public StudentClass(JSONObject object) {
        Students_Count = object.optInt("Students_Count");
        FK_Grade_ID = object.optInt("FK_Grade_ID");
        FK_Class_ID = object.optInt("FK_Class_ID");
        FK_School_Year_ID = object.optInt("FK_School_Year_ID");
        School_Year = object.optString("School_Year");
        Stage_Name = object.optString("Stage_Name");
        Grade_Name = object.optString("Grade_Name");
        Class_Name = object.optString("Class_Name");
        Class_Name_Ar = object.optString("Class_Name_Ar");
        Class_Name_En = object.optString("Class_Name_En");
        Grade_Name_En = object.optString("Grade_Name_En");
        Grade_Name_Ar = object.optString("Grade_Name_Ar");
        Stage_Name_En = object.optString("Stage_Name_En");
        Stage_Name_Ar = object.optString("Stage_Name_Ar");

    }

    public static ArrayList<StudentClass> fromJson(JSONArray jsonObjects) {
        ArrayList<StudentClass> studentClasses = new ArrayList<StudentClass>();
        // A non-object element throws JSONException from getJSONObject. It is printed and skipped,
        // so the list keeps the valid elements in their original order and may be shorter than the
        // array.
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                studentClasses.add(new StudentClass(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return studentClasses;
    }
}
