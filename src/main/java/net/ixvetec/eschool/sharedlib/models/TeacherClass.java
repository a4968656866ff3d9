/*
 * Holds one teaching class record parsed from JSON: course, grade, class, stage and school year
 * names, a student count and flags such as Has_Test, with fromJson for arrays.
 * TeacherGradeAndClass formats a short grade-class label from two of the parsed names. Absent keys
 * give 0, false or an empty string.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherClass {

    public int PK_Teacher_Class_ID;
    public int FK_Course_ID;
    public int Students_Count;
    public int Grade_Subject_Number;
    public int Class_Sort;
    public String Course_Name;
    public String Course_Name_En;
    public String Course_Name_Ar;
    public String Hours_Number;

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
    public boolean Has_Test;
    public boolean Is_Taught_For_All_Class;
    public boolean Is_Included_In_Total;
    public boolean Is_Elective;
    public int TotalUnreadMessages;

    /**
     * Fields stay at Java defaults, so the strings are null and TeacherGradeAndClass throws
     * NullPointerException unless Grade_Name is set first.
     */
    public TeacherClass()
    {

    }
    /**
     * Hours_Number is kept as a String, so a numeric JSON value arrives as its text; for example 3
     * becomes "3".
     */
    public TeacherClass(JSONObject jsonObject)
    {
        PK_Teacher_Class_ID = jsonObject.optInt("PK_Teacher_Class_ID");
        FK_Course_ID = jsonObject.optInt("FK_Course_ID");
        Students_Count = jsonObject.optInt("Students_Count");
        Grade_Subject_Number = jsonObject.optInt("Grade_Subject_Number");
        Class_Sort = jsonObject.optInt("Class_Sort");
        Course_Name = jsonObject.optString("Course_Name");
        Course_Name_En = jsonObject.optString("Course_Name_En");
        Course_Name_Ar = jsonObject.optString("Course_Name_Ar");
        Hours_Number = jsonObject.optString("Hours_Number");

        FK_Grade_ID = jsonObject.optInt("FK_Grade_ID");
        FK_Class_ID = jsonObject.optInt("FK_Class_ID");
        FK_School_Year_ID = jsonObject.optInt("FK_School_Year_ID");

        School_Year = jsonObject.optString("School_Year");
        Stage_Name = jsonObject.optString("Stage_Name");
        Grade_Name = jsonObject.optString("Grade_Name");
        Class_Name = jsonObject.optString("Class_Name");
        Class_Name_Ar = jsonObject.optString("Class_Name_Ar");
        Class_Name_En = jsonObject.optString("Class_Name_En");
        Grade_Name_En = jsonObject.optString("Grade_Name_En");
        Grade_Name_Ar = jsonObject.optString("Grade_Name_Ar");
        Stage_Name_En = jsonObject.optString("Stage_Name_En");
        Stage_Name_Ar = jsonObject.optString("Stage_Name_Ar");
        Has_Test = jsonObject.optBoolean("Has_Test");
        Is_Taught_For_All_Class = jsonObject.optBoolean("Is_Taught_For_All_Class");
        Is_Included_In_Total = jsonObject.optBoolean("Is_Included_In_Total");
        Is_Elective = jsonObject.optBoolean("Is_Elective");
        TotalUnreadMessages = jsonObject.optInt("TotalUnreadMessages");
    }

    /**
     * Builds one TeacherClass per element in order; an element that is not an object is printed
     * and skipped, so the list can be shorter than the array.
     */
    public static ArrayList<TeacherClass> fromJson(JSONArray jsonObjects) {
        ArrayList<TeacherClass> teacherClasses = new ArrayList<TeacherClass>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                teacherClasses.add(new TeacherClass(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return teacherClasses;
    }

    /**
     * Returns fallback only when both Grade_Name and Class_Name_En are empty. If just one is empty
     * the dash is kept, so Grade_Name "7" with an empty Class_Name_En gives "7-", while "7" with
     * "B" gives "7-B". Class_Name and Class_Name_Ar are not used.
     */
    public String TeacherGradeAndClass(String fallback)
    {
        if (Grade_Name.equals("") && Class_Name_En.equals(""))
            return fallback;
        else
            return String.format("%s-%s", Grade_Name, Class_Name_En);
    }

}
