package net.ixvetec.eschool.sharedlib.models.NotificationsModels;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Payload of a ping notification. A missing payload (null) leaves every field null.
 */
public class PingNotification {
    public String titleEn;
    public String titleAr;
    public String messageEn;
    public String messageAr;

    public String title;
    public String message;

    public PingNotification(JSONObject object){
        if (object == null) {
            return;
        }
        titleEn = object.optString("titleEn");
        titleAr = object.optString("titleAr");
        messageEn = object.optString("messageEn");
        messageAr = object.optString("messageAr");

        // Every non-English locale receives the Arabic title and message.
        if(Locale.getDefault().getLanguage().equals("en")){
            this.title = titleEn;
            this.message = messageEn;
        }else {
            this.title = titleAr;
            this.message = messageAr;
        }
    }
}
