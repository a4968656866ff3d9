/*
 * Maps one attendance record from a JSON object onto public fields, and turns a JSON array of such
 * records into a list. The constructor copies each value with the org.json opt getters, so a
 * missing key gives "" for a string and 0 for an int instead of throwing. It then derives
 * student_gender and parses the raw date into date_raw. fromJson builds one Absence per array
 * element and carries on past elements that are not objects.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Absence {
    public String Student_First_Name;
    public String Student_Name;
    public String Attendance_Type_Name;
    public String Excuse_Type_Name;
    public String Teacher_Name;
    public String Description;
    public String Grade_Name;
    public int FK_Teacher_Class_ID;
    public String Attendance_Date;
    public int FK_Gender_ID;
    public String Class_Name_En;
    public int Student_Number;
    public int FK_Student_Class_ID;
    public int FK_Student_ID;
    public int FK_Attendance_Type_ID;
    public int FK_Student_Attendance_Excuse_Type_ID;
    public int FK_Teacher_ID;
    public String Thumbnail;
    public String student_gender;
    /**
     * Set only from Attendance_Date_raw, while Attendance_Date keeps the text as it was sent. The
     * formatter reads just the leading year-month-day, so any trailing time text is ignored and
     * the time of day comes out as midnight local time.
     */
    public java.util.Calendar date_raw;

    public Absence(JSONObject jsonObject){
        // All the plain fields are copied before the date parse, so a bad date can only affect
        // date_raw and never the other fields.
        try {
            Student_First_Name=jsonObject.optString("Student_First_Name");
            Student_Name=jsonObject.optString("Student_Name");
            Attendance_Type_Name=jsonObject.optString("Attendance_Type_Name");
            Excuse_Type_Name=jsonObject.optString("Excuse_Type_Name");
            // A missing key gives the text "null" rather than "", so an absent teacher reads as
            // those four letters and not as an empty string.
            Teacher_Name=jsonObject.optString("Teacher_Name","null");
            Description=jsonObject.optString("Description");
            Grade_Name=jsonObject.optString("Grade_Name");
            FK_Teacher_Class_ID=jsonObject.optInt("FK_Teacher_Class_ID");
            Attendance_Date=jsonObject.optString("Attendance_Date");
            FK_Gender_ID=jsonObject.optInt("FK_Gender_ID");
            Class_Name_En=jsonObject.optString("Class_Name_En");
            Student_Number=jsonObject.optInt("Student_Number");
            FK_Student_Class_ID=jsonObject.optInt("FK_Student_Class_ID");
            FK_Student_ID=jsonObject.optInt("FK_Student_ID");
            FK_Attendance_Type_ID=jsonObject.optInt("FK_Attendance_Type_ID");
            FK_Student_Attendance_Excuse_Type_ID=jsonObject.optInt("FK_Student_Attendance_Excuse_Type_ID");
            FK_Teacher_ID=jsonObject.optInt("FK_Teacher_ID");
            Thumbnail=jsonObject.optString("Thumbnail","null");

            // Only the value 2 maps to "Female"; every other value, including 0 from a missing
            // key, maps to "Male".
            if(FK_Gender_ID==2){
                this.student_gender="Female";
            } else {
                this.student_gender="Male";
            }

            // The whole constructor sits in one try, so a missing or malformed Attendance_Date_raw
            // leaves date_raw at the current time.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            date_raw= java.util.Calendar.getInstance();
            date_raw.setTime(formatter.parse(jsonObject.optString("Attendance_Date_raw")));
        } catch (ParseException ignored) {

        }
    }

    public static ArrayList<Absence> fromJson(JSONArray jsonObjects) {
        ArrayList<Absence> absences = new ArrayList<Absence>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // getJSONObject throws when an element is not an object. That element is logged
                // and skipped, so the list can be shorter than the array and its indexes need not
                // match the array's.
                absences.add(new Absence(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return absences;
    }
}
