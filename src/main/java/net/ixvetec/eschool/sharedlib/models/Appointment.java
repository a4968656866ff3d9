/*
 * Reads one appointment record from JSON into strings, a day id and three Calendars, and builds a
 * list of them from a JSON array. The times are parsed as HH:mm:ss and the date as yyyy-MM-dd
 * inside one try. After that, the day name is looked up from day_id through DateUtil. fromJson
 * skips array elements that are not objects.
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

public class Appointment {

    public String id;
    public int day_id;
    public String day;
    public String meeting_time_unit_id;
    public String time;
    public Calendar from_time;
    public Calendar to_time;
    public Calendar date;

    public Appointment(JSONObject jsonObject){
        id = jsonObject.optString("PK_Parent_Teacher_Appointment_ID");
        // A missing or non-numeric FK_Week_Day_ID gives 0, and day is then "".
        day_id = jsonObject.optInt("FK_Week_Day_ID");
        meeting_time_unit_id = jsonObject.optString("FK_Parent_Teacher_Meeting_Time_Unit_ID");
        time = jsonObject.optString("Timing");
        // From_Time and To_Time are parsed without a date, so those Calendars carry the
        // formatter's default day and not Appointment_Date. Only their hour, minute and second
        // mean anything.
        SimpleDateFormat formatter_from_time = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat formatter_to_time = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat formatter_date = new SimpleDateFormat("yyyy-MM-dd");


        // The first parse failure leaves the remaining Calendars at the current time. For example,
        // a bad From_Time leaves to_time and date at now, and a bad To_Time leaves date at now.
        try {
            from_time= Calendar.getInstance();
            to_time= Calendar.getInstance();
            date= Calendar.getInstance();
            from_time.setTime(formatter_from_time.parse(jsonObject.optString("From_Time")));

            to_time.setTime(formatter_to_time.parse(jsonObject.optString("To_Time")));

            date.setTime(formatter_date.parse(jsonObject.optString("Appointment_Date")));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Runs after the try, so day is set even when a time or the date fails to parse.
        day = DateUtil.GetDateFromId(day_id);
    }

    public static ArrayList<Appointment> fromJson(JSONArray jsonObjects) {
        ArrayList<Appointment> list = new ArrayList<Appointment>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new Appointment(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

}
