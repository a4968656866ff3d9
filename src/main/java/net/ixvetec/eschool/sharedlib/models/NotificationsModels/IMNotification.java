/*
 * Maps JSON describing a message sent between two users into a notification object and chooses one
 * sender display name by locale. The JSON constructor copies each key, with optInt giving 0 and
 * optString giving an empty string for missing keys, and fromJson builds one object per array
 * element.
 */
package net.ixvetec.eschool.sharedlib.models.NotificationsModels;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMNotification {
    public int senderUserId;
    public int receiverUserId;
    public int teacherClassId;
    public int senderTypeId;
    public String message;
    public String senderPhoto;
    public String senderDisplayNameEn;
    public String senderDisplayNameAr;

    public String senderDisplayName;

    /**
     * Leaves every field at its Java default, ints at 0 and strings at null, so senderDisplayName
     * stays null unless a caller sets it.
     */
    public IMNotification(){}
    public IMNotification(JSONObject object){
        senderUserId = object.optInt("senderUserId");
        receiverUserId = object.optInt("receiverUserId");
        teacherClassId = object.optInt("teacherClassId");
        senderTypeId = object.optInt("senderTypeId");

        message = object.optString("message");

        senderPhoto = object.optString("senderPhoto");

        senderDisplayNameEn = object.optString("senderDisplayNameEn");
        senderDisplayNameAr = object.optString("senderDisplayNameAr");

        // Only "en" picks the English name; every other language code uses the Arabic one.
        if(Locale.getDefault().getLanguage().equals("en")){
            this.senderDisplayName = senderDisplayNameEn;
        }else {
            this.senderDisplayName = senderDisplayNameAr;
        }
    }

    public static ArrayList<IMNotification> fromJson(JSONArray jsonObjects){
        ArrayList<IMNotification> notifications = new ArrayList<IMNotification>();

        // Elements that are not JSON objects are printed and dropped, so the returned list can be
        // shorter than the array; an empty array gives an empty list.
        for (int i = 0; i < jsonObjects.length(); i ++){
            try {
                notifications.add(new IMNotification(jsonObjects.getJSONObject(i)));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        return notifications;
    }
}
