/*
 * Parent record read from JSON entirely with optX calls, so missing keys give empty strings, 0 or
 * false and the constructor never throws. fromJson maps an array of such objects to a list.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parent {

    public  String Parent_Name;
    public String Parent_Degree_Name;
    public String Parent_Martial_Status_Name;
    public String Job_Title;
    public String Bank_Name;
    public String Employee_Name;
    public String Kinship_Name;
    public int PK_Parent_ID;
    public int FK_Parent_Degree_ID;
    public int FK_Parent_Martial_Status_ID;
    public int FK_Parent_Job_Title_ID;
    public int FK_Bank_ID;
    public String Parent_Job_Place;
    public  int FK_Kinship_ID;
    /**
     * False when the key is absent, as optBoolean defaults to false.
     */
    public boolean Is_Updated_By_Parent;
    public  int FK_Employee_ID;
    public  String Email;
    public int FK_Gender_ID;
    /**
     * Read from the JSON key "Unread", whose name differs from the field's.
     */
    public int UnreadMessages;

    /**
     * Leaves every field null, 0 or false for callers that fill them by hand.
     */
    public Parent() {
    }

    public Parent(JSONObject object) {
        this.Parent_Name = object.optString("Parent_Name");
        this.Parent_Degree_Name = object.optString("Parent_Degree_Name");
        this.Parent_Martial_Status_Name = object.optString("Parent_Martial_Status_Name");
        this.Job_Title = object.optString("Job_Title");
        this.Bank_Name = object.optString("Bank_Name");
        this.Employee_Name = object.optString("Employee_Name");
        this.Kinship_Name = object.optString("Kinship_Name");
        this.PK_Parent_ID = object.optInt("PK_Parent_ID");
        this.FK_Parent_Degree_ID = object.optInt("FK_Parent_Degree_ID");
        this.FK_Parent_Martial_Status_ID = object.optInt("FK_Parent_Martial_Status_ID");
        this.FK_Parent_Job_Title_ID = object.optInt("FK_Parent_Job_Title_ID");
        this.FK_Bank_ID = object.optInt("FK_Bank_ID");
        this.Parent_Job_Place = object.optString("Parent_Job_Place");
        this.FK_Kinship_ID = object.optInt("FK_Kinship_ID");
        this.Is_Updated_By_Parent = object.optBoolean("Is_Updated_By_Parent");
        this.FK_Employee_ID = object.optInt("FK_Employee_ID");
        this.Email = object.optString("Email");
        this.FK_Gender_ID = object.optInt("FK_Gender_ID");
        // A non-numeric value also gives 0, since optInt falls back instead of throwing.
        this.UnreadMessages = object.optInt("Unread");

    }

    /**
     * Elements that are not JSON objects make getJSONObject throw; they are logged and skipped, so
     * the result can be shorter than the input. An empty array gives an empty list.
     */
    public static ArrayList<Parent> fromJson(JSONArray jsonObjects) {
        ArrayList<Parent> parents = new ArrayList<Parent>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                parents.add(new Parent(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return parents;
    }
}
