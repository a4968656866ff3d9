/*
 * Builds link notifications from JSON, holding English and Arabic title, URL and message plus an
 * open flag, and fixing one localized set at construction. fromJson wraps each array element in
 * the constructor and returns the objects in array order.
 */
package net.ixvetec.eschool.sharedlib.models.NotificationsModels;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class LinkNotification {
    public String titleEn;
    public String titleAr;
    public String urlEn;
    public String urlAr;
    public String messageEn;
    public String messageAr;
    public boolean open;

    public String title;
    public String url;
    public String message;


    public LinkNotification(JSONObject object){
        titleEn = object.optString("titleEn");
        titleAr = object.optString("titleAr");
        urlEn = object.optString("urlEn");
        urlAr = object.optString("urlAr");
        messageEn = object.optString("messageEn");
        messageAr = object.optString("messageAr");
        // optBoolean gives false when the key is absent or not a boolean.
        open = object.optBoolean("open");

        // The language check runs once per object: "en" takes the En keys and anything else the Ar
        // keys, so url itself can differ by locale.
        if(Locale.getDefault().getLanguage().equals("en")){
            this.title = object.optString("titleEn");
            this.url = object.optString("urlEn");
            this.message = object.optString("messageEn");
        }else {
            this.title = object.optString("titleAr");
            this.url = object.optString("urlAr");
            this.message = object.optString("messageAr");

        }
    }

    public static ArrayList<LinkNotification> fromJson(JSONArray jsonObjects){
        ArrayList<LinkNotification> notifications = new ArrayList<LinkNotification>();

        // A non-object element throws JSONException, which is printed and that element skipped;
        // the loop then carries on with the next index.
        for (int i = 0; i < jsonObjects.length(); i ++){
            try {
                notifications.add(new LinkNotification(jsonObjects.getJSONObject(i)));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        return notifications;
    }

}
