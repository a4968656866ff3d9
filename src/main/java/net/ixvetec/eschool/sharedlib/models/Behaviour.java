/*
 * Maps one student behaviour record from JSON onto public fields and builds a list from a JSON
 * array. Strings and ints come from the org.json opt getters, so missing keys yield "" and 0,
 * except Thumbnail, which falls back to the text "null". The constructor then derives
 * student_gender from FK_Gender_ID. fromJson returns a List and skips elements that are not
 * objects.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Behaviour {
    public String Student_First_Name;
    public String Student_Name;
    public String Employee_Name;
    public String Behaviour_Name;
    public String Grade_Name;
    public String Behaviour_Procedure;
    public int PK_User_ID;
    public int FK_Gender_ID;
    public int PK_Student_Behaviour_ID;
    public int FK_Student_ID;
    public int FK_Student_Class_ID;
    public int FK_Teacher_ID;
    public int Student_Number;
    public String Class_Name_En;
    public String Behaviour_Date;
    public String Thumbnail;
    public String student_gender;

    public Behaviour(JSONObject obj){
        Student_First_Name = obj.optString("Student_First_Name");
        Student_Name = obj.optString("Student_Name");
        Employee_Name = obj.optString("Employee_Name");
        Behaviour_Name = obj.optString("Behaviour_Name");
        Grade_Name = obj.optString("Grade_Name");
        Behaviour_Procedure = obj.optString("Behaviour_Procedure");
        PK_User_ID = obj.optInt("PK_User_ID");
        FK_Gender_ID = obj.optInt("FK_Gender_ID");
        PK_Student_Behaviour_ID = obj.optInt("PK_Student_Behaviour_ID");
        FK_Student_ID = obj.optInt("FK_Student_ID");
        FK_Student_Class_ID = obj.optInt("FK_Student_Class_ID");
        FK_Teacher_ID = obj.optInt("FK_Teacher_ID");
        Student_Number = obj.optInt("Student_Number");
        Class_Name_En = obj.optString("Class_Name_En");
        Behaviour_Date = obj.optString("Behaviour_Date");
        Thumbnail = obj.optString("Thumbnail","null");


        // Same rule as Absence: 2 gives "Female", and any other value, including 0 from a missing
        // key, gives "Male".
        if(FK_Gender_ID==2){
            student_gender="Female";
        }else{
            student_gender="Male";
        }
    }

    public static List<Behaviour> fromJson(JSONArray jsonObjects) {
        List<Behaviour> behaviours = new ArrayList<Behaviour>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // A non-object element throws JSONException here. It is logged and skipped, so
                // positions in the list may differ from those in the array.
                behaviours.add(new Behaviour(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return behaviours;
    }
}
