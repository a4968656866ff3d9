/*
 * Parses one login-token record, keeping the display values as strings and turning the separate
 * Login_Date_Raw key into a Calendar; fromJson builds a list from an array, skipping elements that
 * are not objects.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserToken {
    public int FK_Software_ID;
    public String User_Token;
    public String User_IP;
    public String Login_Date;
    public String Software_Name;
    public String Software_Name_En;
    public String Software_Name_Ar;
    public String Software_Icon_Class;
    public boolean Is_Current;
    public Calendar Login_Date_raw;

    public UserToken(JSONObject jsonObject)
    {
        FK_Software_ID = jsonObject.optInt("FK_Software_ID");
        User_Token = jsonObject.optString("User_Token");
        User_IP = jsonObject.optString("User_IP");
        Login_Date = jsonObject.optString("Login_Date");
        Software_Name = jsonObject.optString("Software_Name");
        Software_Name_En = jsonObject.optString("Software_Name_En");
        Software_Name_Ar = jsonObject.optString("Software_Name_Ar");
        Software_Icon_Class = jsonObject.optString("Software_Icon_Class");
        Is_Current = jsonObject.optBoolean("Is_Current");

        // Login_Date_raw is parsed from Login_Date_Raw, not from Login_Date. The pattern needs a
        // dot and milliseconds, so a time such as 10:15:30 without .SSS fails to parse. Text after
        // the milliseconds, such as a zone letter, is ignored by parse, and the time is read in
        // the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date date;

        // A failed parse is silent and leaves Login_Date_raw at the current time, so the field
        // holds a Calendar after construction whether or not parsing worked.
        try {
            Login_Date_raw = Calendar.getInstance();
            date = formatter.parse(jsonObject.optString("Login_Date_Raw"));
            Login_Date_raw.setTime(date);
        } catch (ParseException ignored) {
        }
    }

    public static ArrayList<UserToken> fromJson(JSONArray jsonObjects) {
        ArrayList<UserToken> tokens = new ArrayList<UserToken>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                tokens.add(new UserToken(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tokens;
    }
}
