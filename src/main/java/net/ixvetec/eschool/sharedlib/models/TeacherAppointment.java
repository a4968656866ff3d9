/*
 * Turns one parent-teacher appointment record into fields, derives a weekday label through
 * DateUtil and three Calendars from the time and date strings, and wraps the nested Parent,
 * Student and TeacherClass objects in their own model types. fromJson applies this to each object
 * in an array. Times and dates are parsed before the nested objects are built, and a parse failure
 * is logged instead of thrown, so a bad time string does not stop construction.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.ixvetec.eschool.sharedlib.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAppointment {
    public int PK_Parent_Teacher_Appointment_ID;
    public int FK_Parent_Teacher_Meeting_Time_Unit_ID;
    public int FK_Week_Day_ID;
    public String Appointment_Date;
    public String Week_Day_Name;
    public String Week_Day_Name_En;
    public String Week_Day_Name_Ar;
    public String Timing;
    public String From_Time;
    public String To_Time;
    public JSONObject parentJson;
    public JSONObject studentJson;
    public JSONObject teacherClassJson;

    public String day;

    public Calendar from_time;
    public Calendar to_time;
    public Calendar date;

    public Parent parent;
    public Student student;
    public TeacherClass teacherClass;

    public TeacherAppointment(JSONObject jsonObject)
    {
        PK_Parent_Teacher_Appointment_ID = jsonObject.optInt("PK_Parent_Teacher_Appointment_ID");
        FK_Parent_Teacher_Meeting_Time_Unit_ID = jsonObject.optInt("FK_Parent_Teacher_Meeting_Time_Unit_ID");
        FK_Week_Day_ID = jsonObject.optInt("FK_Week_Day_ID");
        Appointment_Date = jsonObject.optString("Appointment_Date");
        Week_Day_Name = jsonObject.optString("Week_Day_Name");
        Week_Day_Name_En = jsonObject.optString("Week_Day_Name_En");
        Week_Day_Name_Ar = jsonObject.optString("Week_Day_Name_Ar");
        Timing = jsonObject.optString("Timing");
        From_Time = jsonObject.optString("From_Time");
        To_Time = jsonObject.optString("To_Time");

        // The weekday label comes from the numeric FK_Week_Day_ID, not from Week_Day_Name, and an
        // absent id reaches DateUtil as 0.
        day = DateUtil.GetDateFromId(FK_Week_Day_ID);

        // From_Time and To_Time are parsed as 24-hour times with seconds, so 14:30:00 becomes a
        // Calendar whose time of day is 14:30 but whose date part is SimpleDateFormat's default
        // day, not the appointment day; the appointment day is held only in date.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat timeformatter = new SimpleDateFormat("HH:mm:ss");
        // Appointment_Date is read day first: a two-digit day, a two-digit month and a four-digit
        // year, separated by slashes.
        SimpleDateFormat dateformatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date_time;
        // All three parses share one try, and all three Calendars start at the current time. If a
        // parse fails, earlier fields keep their parsed values and that field and the later ones
        // keep the current time.
        try {
            from_time = Calendar.getInstance();
            to_time = Calendar.getInstance();
            date = Calendar.getInstance();
            date_time = formatter.parse(From_Time);
            from_time.setTime(date_time);

            date_time = timeformatter.parse(To_Time);
            to_time.setTime(date_time);

            date_time = dateformatter.parse(Appointment_Date);
            date.setTime(date_time);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The raw nested objects remain available in parentJson, studentJson and teacherClassJson,
        // which are null when the key is absent, next to the parsed models.
        parentJson = jsonObject.optJSONObject("Parent");
        studentJson = jsonObject.optJSONObject("Student");
        teacherClassJson = jsonObject.optJSONObject("TeacherClass");

        // The nested objects are built even when the key is absent, in which case optJSONObject
        // yields null and the constructors receive an empty object.
        parent = new Parent(parentJson != null ? parentJson : new JSONObject());
        student = new Student(studentJson != null ? studentJson : new JSONObject());
        teacherClass = new TeacherClass(teacherClassJson != null ? teacherClassJson : new JSONObject());
    }

    /**
     * Same pattern as the other models: elements that are not objects are printed and dropped, and
     * the order of the rest is kept.
     */
    public static ArrayList<TeacherAppointment> fromJson(JSONArray jsonObjects) {
        ArrayList<TeacherAppointment> appointments = new ArrayList<TeacherAppointment>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                appointments.add(new TeacherAppointment(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return appointments;
    }

}
