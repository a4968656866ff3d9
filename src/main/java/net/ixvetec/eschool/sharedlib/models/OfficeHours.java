/*
 * Parses teacher office-hour slots from JSON. Each slot holds unit ids, a timing label, a weekday
 * id with its name from DateUtil, and start and end times split into hour and minute fields.
 * fromJson maps an array of such objects to a list.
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

public class OfficeHours {

    public String available_time_unit_id;
    public String meeting_time_unit_id;
    public String time;
    public int day_id;
    public String day;
    public int from_time_hours;
    public int from_time_minutes;
    public int to_time_hours;
    public int to_time_minutes;
    public Calendar from_time;
    public Calendar to_time;

    /**
     * The four getX reads throw JSONException on a missing key. The exception is caught at the
     * end, so the object is still built but the later fields keep their defaults, null or 0.
     */
    public OfficeHours(JSONObject object){
        try{
            this.available_time_unit_id = object.getString("PK_Teacher_Available_Time_Unit_ID");
            this.meeting_time_unit_id = object.getString("FK_Parent_Teacher_Meeting_Time_Unit_ID");
            this.time = object.getString("Timing");
            // A value that is not an integer throws JSONException, like a missing key.
            this.day_id = object.getInt("FK_Week_Day_ID");

            // Only the time of day is parsed, so the Calendars carry the epoch day. For example,
            // "08:30:00" yields from_time_hours 8 and from_time_minutes 30.
            SimpleDateFormat dateFormatFrom = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat dateFormatTo = new SimpleDateFormat("HH:mm:ss");
            try {
                this.from_time = Calendar.getInstance();
                this.to_time = Calendar.getInstance();
                from_time.setTime(dateFormatFrom.parse(object.optString("From_Time")));
                to_time.setTime(dateFormatTo.parse(object.optString("To_Time")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If From_Time fails to parse, from_time and to_time hold the current time; if To_Time
            // fails, to_time does. The hours are then read from the current time.
            this.from_time_hours = this.from_time.get(Calendar.HOUR_OF_DAY);
            this.from_time_minutes = this.from_time.get(Calendar.MINUTE);
            this.to_time_hours = this.to_time.get(Calendar.HOUR_OF_DAY);
            this.to_time_minutes = this.to_time.get(Calendar.MINUTE);

            // Runs only if every earlier getX read succeeded.
            this.day = DateUtil.GetDateFromId(this.day_id);

        }catch(JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Elements that are not JSON objects are logged and skipped, so the list can be shorter than
     * the array.
     */
    public static ArrayList<OfficeHours> fromJson(JSONArray jsonObjects) {
        ArrayList<OfficeHours> times = new ArrayList<OfficeHours>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                times.add(new OfficeHours(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return times;

    }
}
