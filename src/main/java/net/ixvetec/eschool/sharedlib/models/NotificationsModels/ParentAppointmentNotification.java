/*
 * Reads a titled notification from JSON in both languages and picks a display title and message by
 * the default locale; fromJson converts a whole array, skipping bad elements.
 */
package net.ixvetec.eschool.sharedlib.models.NotificationsModels;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentAppointmentNotification {
    public String titleEn;
    public String titleAr;

    /**
     * message has no En/Ar field kept beside it; it is read straight from the packageMessageEn or
     * packageMessageAr key and is empty if that key is absent.
     */
    public String title;
    public String message;

    public ParentAppointmentNotification(JSONObject object){
        titleEn = object.optString("titleEn");
        titleAr = object.optString("titleAr");

        if(Locale.getDefault().getLanguage().equals("en")){
            this.title = object.optString("titleEn");
            this.message = object.optString("packageMessageEn");
        }else {
            this.title = object.optString("titleAr");
            this.message = object.optString("packageMessageAr");
        }
    }

    public static ArrayList<ParentAppointmentNotification> fromJson(JSONArray jsonObjects){
        ArrayList<ParentAppointmentNotification> notifications = new ArrayList<ParentAppointmentNotification>();

        // A failing element is printed and left out instead of ending the loop, so the rest of the
        // array is still converted.
        for (int i = 0; i < jsonObjects.length(); i ++){
            try {
                notifications.add(new ParentAppointmentNotification(jsonObjects.getJSONObject(i)));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        return notifications;
    }
}
