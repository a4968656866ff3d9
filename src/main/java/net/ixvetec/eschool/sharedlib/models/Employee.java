/*
 * Maps an employee record from JSON and builds a list from a JSON array, skipping elements that
 * are not objects. The record's names, job title and subject come in general, Arabic and English
 * forms. The no-argument constructor leaves every field null or 0 for callers to fill.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Employee {

    public int PK_Employee_ID;
    public String Employee_Number;
    public String Employee_Name;
    public String Employee_Name_Ar;
    public String Employee_Name_En;
    public String Logon_Name;
    public String Job_Title;
    public String Job_Title_Ar;
    public String Job_Title_En;
    public int FK_Gender_ID;
    public String Subject;
    public String Subject_Ar;
    public String subject_en;

    public Employee(){

    }

    public Employee(JSONObject jsonObject){
        PK_Employee_ID = jsonObject.optInt("PK_Employee_ID");
        Employee_Number = jsonObject.optString("Employee_Number");
        Employee_Name = jsonObject.optString("Employee_Name");
        Employee_Name_Ar = jsonObject.optString("Employee_Name_Ar");
        Employee_Name_En = jsonObject.optString("Employee_Name_En");
        Logon_Name = jsonObject.optString("Logon_Name");
        Job_Title = jsonObject.optString("Job_Title");
        Job_Title_Ar = jsonObject.optString("Job_Title_Ar");
        Job_Title_En = jsonObject.optString("Job_Title_En");
        // Stored as the raw id only; unlike Absence and Behaviour, no gender text is derived here.
        FK_Gender_ID = jsonObject.optInt("FK_Gender_ID");
        Subject = jsonObject.optString("Subject");
        Subject_Ar = jsonObject.optString("Subject_Ar");
        // The key is the lowercase subject_en, unlike the mixed-case keys around it. JSON keys are
        // case-sensitive, so a Subject_En key would not be read.
        subject_en = jsonObject.optString("subject_en");
    }

    public static ArrayList<Employee> fromJson(JSONArray jsonObjects) {
        ArrayList<Employee> employees = new ArrayList<Employee>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                employees.add(new Employee(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return employees;
    }

}
