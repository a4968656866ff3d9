/*
 * Holds a user's online state parsed from JSON and renders it as a status line. The constructor
 * reads the token counts and the last-seen string, then parses that string into a Calendar.
 * getStatusText picks its wording from Is_Online and Latest_Tokens_Count, and shows that Calendar
 * when a last-seen time applies. fromJson builds one instance per array element.
 */
package net.ixvetec.eschool.sharedlib.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMStatus {

    /**
     * Not read by the JSON constructor, so it stays 0 unless a caller assigns it.
     */
    public int userId;
    public int Latest_Tokens_Count;
    public int Online_Tokens_Count;
    public int Offline_Tokens_Count;
    public boolean Is_Online;
    public String User_Last_Seen_Date;
    public Calendar User_Last_Seen_Date_Raw;

    public IMStatus() {
    }

    public IMStatus(JSONObject object) {
        Latest_Tokens_Count = object.optInt("Latest_Tokens_Count");
        Online_Tokens_Count = object.optInt("Online_Tokens_Count");
        Offline_Tokens_Count = object.optInt("Offline_Tokens_Count");
        Is_Online = object.optBoolean("Is_Online");
        User_Last_Seen_Date = object.optString("User_Last_Seen_Date");
        // Kept beside the raw string so that getStatusText can format the date and time without
        // parsing again.
        User_Last_Seen_Date_Raw = DateUtil.GetCalendarDateTimeFromString(User_Last_Seen_Date);
    }

    /**
     * Needs a Context to resolve string resources. When offline, Latest_Tokens_Count chooses the
     * text: 0 gives just the offline label, a positive count such as 3 adds "last seen" with the
     * date and time from User_Last_Seen_Date_Raw, and a negative count shows the current date and
     * time instead.
     */
    public String getStatusText(Context context) {
        String status;
        if (Is_Online)
            status = context.getResources().getString(R.string.user_online);
        else {
            if (Latest_Tokens_Count == 0)
                status = String.format("%s", context.getResources().getString(R.string.offline));
            else if (Latest_Tokens_Count > 0)
                status = String.format("%s %s: %s %s", context.getResources().getString(R.string.offline), context.getResources().getString(R.string.user_last_seen), DateUtil.GetDateFormat_D_M_Y(User_Last_Seen_Date_Raw), DateUtil.GetTimeFormat_H_M_AM_PM(User_Last_Seen_Date_Raw));
            else
                status = String.format("%s %s: %s %s", context.getResources().getString(R.string.offline), context.getResources().getString(R.string.user_last_seen), DateUtil.GetDateFormat_D_M_Y(Calendar.getInstance()), DateUtil.GetTimeFormat_H_M_AM_PM(Calendar.getInstance()));
        }
        return status;
    }

    public static ArrayList<IMStatus> fromJson(JSONArray jsonObjects) {
        ArrayList<IMStatus> identities = new ArrayList<IMStatus>();

        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                identities.add(new IMStatus(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return identities;
    }
}
