/*
 * Models a student from JSON and formats the student's name, grade and class for display. The JSON
 * constructor fills every field with opt methods and derives gender from FK_Gender_ID. The three
 * grade checks all read PK_Grade_ID. DefaultAllOptionStudent builds an all-students entry with the
 * string fields the format methods need set to empty text.
 */
package net.ixvetec.eschool.sharedlib.models;

import android.content.Context;

import java.util.ArrayList;

import net.ixvetec.eschool.sharedlib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Student {
    public int FK_Student_ID;
    public int FK_Gender_ID;
    public int PK_Student_Class_ID;
    public int FK_Student_Nationality_ID;
    public int PK_Grade_ID;
    public int FK_Area_ID;
    public int TotalUnreadMessages;
    public int Student_Number;
    public String Student_Name;
    public String Student_Name_Ar;
    public String Student_Name_En;
    public String First_Name;
    public String Last_Name;
    public String Grade_Name;
    public String Thumbnail;
    public String Thumbnail_HQ;
    public String Class_Name_En;
    public String Stage_Name;
    public String Area_Name;
    public String Residence_Number;
    public String Residence_Expiry_Date;
    public String Passport_Number;
    public String gender;
    public String Block;
    public String Street;
    public String House;
    public String Jada;
    public boolean Is_Updated_By_Parent;

    /**
     * Leaves every String null, so the name formatting methods throw on a bare instance until
     * First_Name, Last_Name, Grade_Name and Class_Name_En are set.
     */
    public Student() {
    }

    public Student(JSONObject object) {
        Student_Name = object.optString("Student_Name");
        Grade_Name = object.optString("Grade_Name");
        Stage_Name = object.optString("Stage_Name");
        Area_Name = object.optString("Area_Name");
        Student_Name_Ar = object.optString("Student_Name_Ar");
        Student_Name_En = object.optString("Student_Name_En");
        First_Name = object.optString("First_Name");
        Last_Name = object.optString("Last_Name");
        FK_Gender_ID = object.optInt("FK_Gender_ID");
        FK_Student_ID = object.optInt("FK_Student_ID");
        PK_Student_Class_ID = object.optInt("PK_Student_Class_ID");
        Is_Updated_By_Parent = object.optBoolean("Is_Updated_By_Parent");
        Class_Name_En = object.optString("Class_Name_En");
        Thumbnail = object.optString("Thumbnail");
        Thumbnail_HQ = object.optString("Thumbnail_HQ");
        Student_Number = object.optInt("Student_Number");
        Passport_Number = object.optString("Passport_Number");
        Residence_Expiry_Date = object.optString("Residence_Expiry_Date");
        Residence_Number = object.optString("Residence_Number");
        FK_Area_ID = object.optInt("FK_Area_ID");
        // Address parts default to "0" only when the key is missing; other missing strings become
        // empty.
        Block = object.optString("Block", "0");
        Street = object.optString("Street", "0");
        House = object.optString("House", "0");
        Jada = object.optString("Jada", "0");
        FK_Student_Nationality_ID = object.optInt("FK_Student_Nationality_ID");
        // A PK_Grade_ID of 0 fails all three grade checks below.
        PK_Grade_ID = object.optInt("PK_Grade_ID", 0);
        TotalUnreadMessages = object.optInt("TotalUnreadMessages");

        // Only 2 maps to Female. Every other id gives Male, including 0 from a missing key and the
        // 3 used by the all-students entry.
        this.gender = FK_Gender_ID == 2 ? "Female" : "Male";
    }

    public static ArrayList<Student> fromJson(JSONArray jsonObjects) {
        ArrayList<Student> students = new ArrayList<Student>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                students.add(new Student(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return students;
    }

    /**
     * Falls back to Student_Name only when both parts are empty. With one empty part the space
     * stays, so "Sam" and "" give "Sam ".
     */
    public String StudentFirstNameLastName() {
        if (this.First_Name.equals("") && this.Last_Name.equals(""))
            return String.format("%s", this.Student_Name);
        return String.format("%s %s", this.First_Name, this.Last_Name);
    }

    /**
     * Shows only First_Name in front of the brackets. Example: First_Name "Sam", grade "5" and
     * class "B" give "Sam (5 - B)". If grade and class are both empty, Student_Name is returned.
     */
    public String StudentNameGradeAndClass() {
        if (this.Grade_Name.equals("") && this.Class_Name_En.equals(""))
            return String.format("%s", this.Student_Name);
        return String.format("%s (%s - %s)", this.First_Name, this.Grade_Name, this.Class_Name_En);
    }
    /**
     * Gives "5-B" for the same values and empty text when both are empty. One empty part still
     * keeps the dash, as in "5-".
     */
    public String StudentGradeAndClass() {
        if (this.Grade_Name.equals("") && this.Class_Name_En.equals(""))
            return "";
        return String.format("%s-%s", this.Grade_Name, this.Class_Name_En);
    }
    /**
     * Returns if current student grade is elementary (grade IDs 4 to 8)
     */
    public boolean IsElementary() {
        return this.PK_Grade_ID >= 4 && this.PK_Grade_ID <= 8;
    }

    /**
     * Returns if current student grade has marks (grade IDs above 3)
     */
    public boolean HasMarks() {
        // Example: PK_Grade_ID 10 passes this check but fails both IsElementary and
        // HasCumulativeGpa.
        return this.PK_Grade_ID > 3;
    }

    /**
     * Returns if current student grade has a cumulative GPA (grade IDs from 12)
     */
    public boolean HasCumulativeGpa() {
        return this.PK_Grade_ID >= 12;
    }

    /**
     * The empty strings make the formatting methods return Student_Name, the all-students resource
     * text. Thumbnail holds the literal text "null", PK_Grade_ID stays 0 and gender stays null.
     */
    public static Student DefaultAllOptionStudent(Context context) {
        Student defaultStudent = new Student();
        // all students
        defaultStudent.FK_Gender_ID = 3;
        defaultStudent.Thumbnail = "null";
        defaultStudent.Grade_Name = "";
        defaultStudent.Class_Name_En = "";
        defaultStudent.First_Name = "";
        defaultStudent.Last_Name = "";
        defaultStudent.Student_Name = context.getResources().getString(R.string.all_students);
        return defaultStudent;
    }
}
