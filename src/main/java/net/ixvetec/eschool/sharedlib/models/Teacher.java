/*
 * Maps one JSON record about a teacher, with the course, subject, grade, class and school year it
 * relates to, onto public fields, and fromJson turns a JSON array into a list of these objects.
 * Each field is read with org.json's opt accessors, so an absent key leaves 0, an empty string or
 * false instead of throwing. Objects carry no behaviour beyond parsing, and callers read and write
 * the fields directly.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Teacher {
    public int PK_User_ID;
    public String Teacher_Name;
    public String Teacher_Name_En;
    public String Teacher_Name_Ar;
    public String Display_Name;
    public String Student_Name;
    public String student_connected_name;
    public int PK_Teacher_Class_ID;
    public int FK_Course_ID;
    public String Course_Name;
    public String Course_Name_En;
    public String Course_Name_Ar;
    public String Subject_Name;
    public String Subject_Name_Ar;
    public String Subject_Name_En;
    public int PK_Subject_ID;
    public int FK_Grade_ID;
    public String Grade_Name;
    public String Grade_Name_En;
    public String Grade_Name_Ar;
    public int FK_Class_ID;
    public String Class_Name;
    public String Class_Name_En;
    public String School_Year;
    public int PK_School_Year_ID;
    public int FK_School_Year_ID;
    public boolean Is_Elective;
    public int FK_Teacher_ID;
    public int Unread;
    public int FK_Student_Class_ID;
    public int FK_Student_ID;

    /**
     * The no-arg constructor leaves every int at 0, every boolean false and every String null,
     * unlike the JSON constructor, which fills each string it reads with at least an empty string.
     */
    public Teacher(){}

    /**
     * Reads each key of the same name into its field. A key holding a numeric string still yields
     * an int through optInt, while a missing or unconvertible value gives 0, so an id of 0 cannot
     * be told apart from an absent one.
     */
    public Teacher(JSONObject object){
        PK_Subject_ID = object.optInt("PK_Subject_ID");
        Subject_Name = object.optString("Subject_Name");
        Subject_Name_Ar = object.optString("Subject_Name_Ar");
        Subject_Name_En = object.optString("Subject_Name_En");

        FK_Course_ID = object.optInt("FK_Course_ID");
        Course_Name = object.optString("Course_Name");
        Course_Name_En = object.optString("Course_Name_En");
        Course_Name_Ar = object.optString("Course_Name_Ar");

        FK_Student_Class_ID = object.optInt("FK_Student_Class_ID");
        FK_Student_ID = object.optInt("FK_Student_ID");

        PK_School_Year_ID = object.optInt("PK_School_Year_ID");
        FK_School_Year_ID = object.optInt("FK_School_Year_ID");
        FK_Teacher_ID = object.optInt("FK_Teacher_ID");
        PK_User_ID = object.optInt("PK_User_ID");
        PK_Teacher_Class_ID = object.optInt("PK_Teacher_Class_ID");
        Display_Name = object.optString("Display_Name");
        Teacher_Name = object.optString("Teacher_Name");
        Teacher_Name_En = object.optString("Teacher_Name_En");
        Teacher_Name_Ar = object.optString("Teacher_Name_Ar");
        FK_Grade_ID = object.optInt("FK_Grade_ID");
        Grade_Name = object.optString("Grade_Name");
        Grade_Name_En = object.optString("Grade_Name_En");
        Grade_Name_Ar = object.optString("Grade_Name_Ar");
        FK_Class_ID = object.optInt("FK_Class_ID");
        Class_Name = object.optString("Class_Name");
        Class_Name_En = object.optString("Class_Name_En");
        School_Year = object.optString("School_Year");
        Is_Elective = object.optBoolean("Is_Elective");
        Student_Name = object.optString("Student_Name");
        Unread = object.optInt("Unread");

    }

    /**
     * Builds one Teacher per array element, in order. An element that is not a JSON object makes
     * getJSONObject throw; the exception is printed and the element skipped, so the list can be
     * shorter than the array, and an empty array gives an empty list.
     */
    public static ArrayList<Teacher> fromJson (JSONArray jsonObjects) {
        ArrayList<Teacher> response = new ArrayList<Teacher>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                response.add(new Teacher(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }
}
