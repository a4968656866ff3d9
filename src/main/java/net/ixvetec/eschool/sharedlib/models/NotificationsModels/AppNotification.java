/*
 * Turns JSON notification objects about an Android package into plain field holders, keeping both
 * the English and Arabic texts and also picking one set for display. The JSON constructor reads
 * each key into the En/Ar fields, then copies one language into title, message, installMessage and
 * removeMessage; fromJson runs that constructor on each array element and returns the results in
 * array order.
 */
package net.ixvetec.eschool.sharedlib.models.NotificationsModels;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppNotification {
    public String titleEn;
    public String titleAr;
    public String packageMessageEn;
    public String packageMessageAr;
    public String packageAndroid;
    public String installMessageEn;
    public String installMessageAr;
    public String removeMessageEn;
    public String removeMessageAr;
    /**
     * optBoolean gives false when a key is missing or not a boolean, so both buttons are off
     * unless the JSON sets them to true.
     */
    public boolean installButtonEnabled;
    public boolean removeButtonEnabled;

    /**
     * These display fields are set once, from the default locale at construction time; a later
     * change of locale does not refresh them.
     */
    public String title;
    public String message;
    public String installMessage;
    public String removeMessage;


    public AppNotification(JSONObject object){
        titleEn = object.optString("titleEn");
        titleAr = object.optString("titleAr");
        packageMessageEn = object.optString("packageMessageEn");
        packageMessageAr = object.optString("packageMessageAr");

        packageAndroid = object.optString("packageAndroid");

        installMessageEn = object.optString("installMessageEn");
        installMessageAr = object.optString("installMessageAr");

        removeMessageEn = object.optString("removeMessageEn");
        removeMessageAr = object.optString("removeMessageAr");

        installButtonEnabled = object.optBoolean("installButtonEnabled");
        removeButtonEnabled = object.optBoolean("removeButtonEnabled");

        // Only a language code of exactly "en" selects the English keys; any other code, such as
        // "fr", falls through to the Arabic ones. A missing key yields an empty string from
        // optString.
        if(Locale.getDefault().getLanguage().equals("en")){
            this.title = object.optString("titleEn");
            this.message = object.optString("packageMessageEn");

            this.installMessage = object.optString("installMessageEn");
            this.removeMessage = object.optString("removeMessageEn");
        }else {
            this.title = object.optString("titleAr");
            this.message = object.optString("packageMessageAr");

            this.installMessage = object.optString("installMessageAr");
            this.removeMessage = object.optString("removeMessageAr");
        }
    }

    public static ArrayList<AppNotification> fromJson(JSONArray jsonObjects){
        ArrayList<AppNotification> notifications = new ArrayList<AppNotification>();

        // An element that is not a JSON object makes getJSONObject throw; it is printed and
        // skipped, so an array of three with one bad element gives a list of two.
        for (int i = 0; i < jsonObjects.length(); i ++){
            try {
                notifications.add(new AppNotification(jsonObjects.getJSONObject(i)));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        return notifications;
    }
}
