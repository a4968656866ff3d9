/*
 * Student progress note read from JSON. Two integer codes are mapped to English labels: the note
 * type becomes Improvement or Decline, and the gender id becomes Female or Male. fromJson maps an
 * array of notes to a List.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressNote {

    public String Class_Name;
    public String Subject_Name;
    public String Student_First_Name;
    public String Student_Name;
    public String Employee_Name;
    public String Grade_Name_En;
    public int Student_Number;
    public int FK_Teacher_ID;
    public String Progress_Note_Date;
    public String Progress_Note;
    public String Progress_Note_Date_Raw;
    public int FK_Progress_Note_Type_ID;
    public String note_type;
    public String student_gender;
    public String Thumbnail;
    public int FK_Gender_ID;

    public ProgressNote(JSONObject object){
        this.Class_Name = object.optString("Class_Name");
        this.Subject_Name = object.optString("Subject_Name");
        this.Student_First_Name = object.optString("Student_First_Name");
        this.Student_Name = object.optString("Student_Name");
        this.Employee_Name = object.optString("Employee_Name");
        this.Grade_Name_En = object.optString("Grade_Name_En");
        this.Student_Number = object.optInt("Student_Number");
        this.FK_Teacher_ID = object.optInt("FK_Teacher_ID");
        this.Progress_Note_Date = object.optString("Progress_Note_Date");
        this.Progress_Note = object.optString("Progress_Note");
        this.Progress_Note_Date_Raw = object.optString("Progress_Note_Date_Raw");
        this.FK_Progress_Note_Type_ID = object.optInt("FK_Progress_Note_Type_ID");
        // Only id 2 counts as an improvement. Any other value gives "Decline", including 0 from a
        // missing key.
        if(this.FK_Progress_Note_Type_ID == 2)
            this.note_type = "Improvement";
        else
            this.note_type = "Decline";
        this.FK_Gender_ID = object.optInt("FK_Gender_ID");
        // Only id 2 gives "Female"; every other value, including 0 when the key is missing, gives
        // "Male".
        if(this.FK_Gender_ID == 2)
            this.student_gender = "Female";
        else
            this.student_gender = "Male";
        this.Thumbnail = object.optString("Thumbnail");
    }

    /**
     * Elements that are not JSON objects are logged and skipped, so the list can be shorter than
     * the array.
     */
    public static List<ProgressNote> fromJson(JSONArray jsonObjects) {
        List<ProgressNote> progress = new ArrayList<ProgressNote>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                progress.add(new ProgressNote(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return progress;
    }
}
