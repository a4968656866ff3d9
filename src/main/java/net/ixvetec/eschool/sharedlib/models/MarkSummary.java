/*
 * Holds one period's totals for a student, parsed from JSON, with the same grade-range check as
 * Mark. ToPeriod turns a summary into a Period holding only the period's id, name and sort order.
 * fromJson builds one summary per array element and logs and skips any element that is not an
 * object.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkSummary {

    public String Period_Name;
    /**
     * Read as strings here, whereas Mark reads FK_Student_Class_ID as an int; compare them with
     * that in mind.
     */
    public String FK_Student_Class_ID;
    public String FK_School_Year_ID;

    public int FK_Period_ID;
    public int Period_Sort;
    public int FK_Grade_ID;

    public String Total_Student_Period_Mark;
    public String Total_Period_GPA_Value;
    public String Student_Period_Percentage;
    public boolean is_announced;

    public MarkSummary(JSONObject object) {
        Period_Name = object.optString("Period_Name");
        FK_Student_Class_ID = object.optString("FK_Student_Class_ID");
        FK_School_Year_ID = object.optString("FK_School_Year_ID");
        FK_Period_ID =     object.optInt("FK_Period_ID");
        FK_Grade_ID =     object.optInt("FK_Grade_ID");
        Total_Student_Period_Mark = object.optString("Total_Student_Period_Mark");
        Total_Period_GPA_Value = object.optString("Total_Period_GPA_Value");
        Student_Period_Percentage = object.optString("Student_Period_Percentage");
        Period_Sort = object.optInt("Period_Sort");
        is_announced = object.optBoolean("Is_Announced");
    }

    /**
     * Same rule as Mark.IsElementary: true only for FK_Grade_ID 4 through 8 inclusive, and false
     * for a missing grade, which reads as 0.
     */
    public boolean IsElementary() {
        return FK_Grade_ID >= 4 && FK_Grade_ID <= 8 ;
    }

    /**
     * Copies only the period id, name and sort order. Any other Period fields keep the values the
     * Period constructor sets.
     */
    public Period ToPeriod() {
        Period period = new Period();
        period.FK_Period_ID  = FK_Period_ID;
        period.Period_Name = Period_Name;
        period.Period_Sort = Period_Sort;
        return period;
    }

    public static ArrayList<MarkSummary> fromJson(JSONArray jsonObjects) {
        ArrayList<MarkSummary> summaries = new ArrayList<MarkSummary>();

        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                summaries.add(new MarkSummary(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return summaries;
    }
}
