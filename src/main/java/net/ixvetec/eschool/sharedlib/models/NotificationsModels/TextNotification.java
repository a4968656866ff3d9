/*
 * Parses text notifications from JSON into English and Arabic title and message plus clipboard and
 * share flags, and picks one language for display at construction. fromJson runs the constructor
 * on each array element and collects the results in order.
 */
package net.ixvetec.eschool.sharedlib.models.NotificationsModels;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextNotification {
    public String titleEn;
    public String titleAr;
    public String messageEn;
    public String messageAr;
    public boolean clipboard;
    public boolean share;

    public String title;
    public String message;

    public TextNotification(JSONObject object){
        titleEn = object.optString("titleEn");
        titleAr = object.optString("titleAr");
        messageEn = object.optString("messageEn");
        messageAr = object.optString("messageAr");
        // Both flags are false when their key is missing, so clipboard and share stay false unless
        // the JSON sets them to true.
        clipboard = object.optBoolean("clipboard");
        share = object.optBoolean("share");

        // Only the "en" language code gives the English texts; every other code takes the Ar keys.
        if(Locale.getDefault().getLanguage().equals("en")){
            this.title = object.optString("titleEn");
            this.message = object.optString("messageEn");
        }else {
            this.title = object.optString("titleAr");
            this.message = object.optString("messageAr");
        }
    }

    public static ArrayList<TextNotification> fromJson(JSONArray jsonObjects){
        ArrayList<TextNotification> notifications = new ArrayList<TextNotification>();

        // A JSONException from a non-object element is printed and that element is skipped, so the
        // list may be shorter than the array.
        for (int i = 0; i < jsonObjects.length(); i ++){
            try {
                notifications.add(new TextNotification(jsonObjects.getJSONObject(i)));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        return notifications;
    }
}
