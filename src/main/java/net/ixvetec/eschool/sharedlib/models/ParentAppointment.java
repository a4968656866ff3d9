/*
 * Parses parent–teacher appointments from JSON. Each one holds names, ids, a weekday id with its
 * name from DateUtil, start and end times, and the appointment's calendar date. fromJson maps an
 * array to a list.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.ixvetec.eschool.sharedlib.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentAppointment {

    public String teacher_name;
    public String student_name;
    public String subject_name;
    public int teacher_id;
    public  int id;
    public int day_id;
    public String day;
    public String time;
    public Calendar from_time;
    public Calendar to_time;
    public  Calendar date;

    public ParentAppointment(JSONObject object){
        try{
            this.teacher_name = object.optString("Employee_Name");
            this.student_name = object.optString("Student_Name");
            this.subject_name = object.optString("Subject_Name");
            this.teacher_id = object.optInt("FK_Employee_ID");
            this.id = object.optInt("PK_Parent_Teacher_Appointment_ID");
            // getString turns a numeric JSON value into text, so 3 or "3" both give 3. Non-numeric
            // text throws NumberFormatException, which neither this constructor nor fromJson
            // catches.
            this.day_id = Integer.parseInt(object.getString("PK_Week_Day_ID"));
            this.time = object.getString("Timing");

            SimpleDateFormat dateFormatFrom = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat dateFormatTo = new SimpleDateFormat("HH:mm:ss");
            // Day comes first in this date format, so "05/03/…" means the 5th day of month 3.
            SimpleDateFormat dateFormatAppointment = new SimpleDateFormat("dd/MM/yyyy");
            // The three parses run in order, and the first failure skips the rest. A bad From_Time
            // leaves to_time and date null, and a bad To_Time leaves date null.
            try {
                this.from_time = Calendar.getInstance();
                from_time.setTime(dateFormatFrom.parse(object.getString("From_Time")));
                this.to_time = Calendar.getInstance();
                to_time.setTime(dateFormatTo.parse(object.getString("To_Time")));
                this.date = Calendar.getInstance();
                this.date.setTime(dateFormatAppointment.parse(object.getString("Appointment_Date")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Skipped when any getString above hit a missing key, leaving day null.
            this.day = DateUtil.GetDateFromId(this.day_id);

        }catch(JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Elements that are not JSON objects are logged and skipped.
     */
    public static ArrayList<ParentAppointment> fromJson(JSONArray jsonObjects) {
        ArrayList<ParentAppointment> appointments = new ArrayList<ParentAppointment>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                appointments.add(new ParentAppointment(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return appointments;

    }
}
