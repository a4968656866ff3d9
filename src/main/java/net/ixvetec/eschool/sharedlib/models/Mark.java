/*
 * Models one subject mark for a student and period, parsed from JSON, with a grade-range check.
 * fromJson builds one Mark per array element and logs and skips any element that is not an object.
 * The no-argument constructor lets callers build instances by hand.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mark {
    public int Student_Number;
    public int FK_Subject_ID;
    public int FK_Student_Class_ID;
    public int FK_Period_ID;
    public int FK_Course_ID;
    public int Period_Sort;
    public int FK_Grade_ID;
    public String Subject_Name;
    public String Period_Name;
    /**
     * The mark values stay strings, copied as optString returns them, so any numeric formatting
     * from the server is kept.
     */
    public String Mark_Letter;
    public String Student_Course_Mark;
    public String Max_Marks;

    public Mark() {
    }

    public Mark(JSONObject object) {
        Student_Number = object.optInt("Student_Number");
        FK_Subject_ID = object.optInt("FK_Subject_ID");
        FK_Student_Class_ID = object.optInt("FK_Student_Class_ID");
        FK_Period_ID = object.optInt("FK_Period_ID");
        FK_Course_ID = object.optInt("FK_Course_ID");
        Period_Sort = object.optInt("Period_Sort");
        Subject_Name = object.optString("Subject_Name");
        Period_Name = object.optString("Period_Name");
        Mark_Letter = object.optString("Mark_Letter");
        Student_Course_Mark = object.optString("Student_Course_Mark");
        Max_Marks = object.optString("Max_Marks");
        // A missing key leaves FK_Grade_ID at 0, which IsElementary treats as outside the range.
        FK_Grade_ID = object.optInt("FK_Grade_ID");
    }

    /**
     * True only for FK_Grade_ID 4 through 8 inclusive: 4 and 8 give true, 3 and 9 give false.
     */
    public boolean IsElementary() {
        return FK_Grade_ID >= 4 && FK_Grade_ID <= 8 ;
    }

    public static ArrayList<Mark> fromJson(JSONArray jsonObjects) {
        ArrayList<Mark> marks = new ArrayList<Mark>();

        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                marks.add(new Mark(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return marks;
    }
}
