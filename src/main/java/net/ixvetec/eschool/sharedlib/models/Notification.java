/*
 * Turns notification JSON into Notification objects. The JSON constructor reads the flat fields
 * and picks the English or Arabic titles from the device language. It then builds one typed
 * payload chosen by the type id and derives the sent-time Calendar and the priority color int.
 * DefaultIMNotification builds an instant-message notification locally from a SignalRMessage, with
 * fixed priority values and no server ids. fromJson maps a JSON array to a list through the JSON
 * constructor.
 */
package net.ixvetec.eschool.sharedlib.models;

import android.graphics.Color;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.ixvetec.eschool.sharedlib.models.NotificationsModels.AppNotification;
import net.ixvetec.eschool.sharedlib.models.NotificationsModels.IMNotification;
import net.ixvetec.eschool.sharedlib.models.NotificationsModels.LinkNotification;
import net.ixvetec.eschool.sharedlib.models.NotificationsModels.ParentAppointmentNotification;
import net.ixvetec.eschool.sharedlib.models.NotificationsModels.PingNotification;
import net.ixvetec.eschool.sharedlib.models.NotificationsModels.TextNotification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    /**
     * The ids are compile-time constants so the constructor's switch can use them as case labels;
     * a type id with no matching class falls through the switch untouched.
     */
    public static class Types{


        public static class Ping{
            public static final int id = 1;
        }

        public static class Text{
            public static final int id = 2;
        }

        public static class Link{
            public static final int id = 3;
        }

        public static class App{
            public static final int id = 4;
        }

        /**
         * The Json type gets no typed payload, so its data is only reachable through
         * Notification_Payload.
         */
        public static class Json{
            public static final int id = 5;
        }

        public static class IM{
            public static final int id = 7;
        }

        public static class ParentAppointment{
            public static final int id = 1000;
        }
    }

    /**
     * Group ids are strings, unlike the integer type ids in Types.
     */
    public static class Groups{

        public static class SocialNetworking {
            public static final String id = "SOCIAL_NETWORKING";
        }

    }

    public String Notification_Title_Ar;
    public String Notification_Title_En;
    public int PK_Notification_ID;
    public int PK_Notification_Recipient_ID;
    public int PK_Notification_Priority_ID;
    public String Notification_Priority_Title_Ar;
    public String Notification_Priority_Title_En;
    public String Notification_Priority_RGBA_Value;
    public  boolean Notification_Priority_Popup;
    public  String Notification_Type_Icon_Class_Name;
    public  String Notification_Type_Icon_RGBA_Value;
    public  int FK_Software_ID;
    public  String Sent_Date;
    public  int FK_Notification_Type_ID;
    /**
     * Parsed from Sent_Date in the JSON constructor; if parsing fails it holds the moment the
     * constructor ran, not null.
     */
    public Calendar sent_date_raw;
    public  boolean Is_Seen;
    public  boolean Is_Archived;
    public  String Notification_Icon_Url;
    /**
     * The En or Ar title, chosen by the device language in both factories.
     */
    public String Notification_Title;
    public String Notification_Priority_Title;
    /**
     * Stays 0, a fully transparent color, whenever the priority color string cannot be parsed.
     */
    public int notificationPriorityColor;

    /**
     * Null when the key is missing or its value is not a JSON object, as optJSONObject returns
     * null in both cases.
     */
    public JSONObject Notification_Payload;
    public AppNotification appPayload;
    public LinkNotification linkPayload;
    public TextNotification textPayload;
    public PingNotification pingPayload;
    public ParentAppointmentNotification parentAppointmentPayload;
    public IMNotification imPayload;

    public Notification() {
    }

    /**
     * Every read uses an optX call, so a missing key yields 0, false or an empty string rather
     * than an exception. This means the constructor never throws JSONException.
     */
    public Notification(JSONObject object) {
        this.PK_Notification_ID = object.optInt("PK_Notification_ID");
        this.PK_Notification_Recipient_ID = object.optInt("PK_Notification_Recipient_ID");
        this.Notification_Title_En = object.optString("Notification_Title_En");
        this.Notification_Title_Ar = object.optString("Notification_Title_Ar");
        this.PK_Notification_Priority_ID = object.optInt("PK_Notification_Priority_ID");
        this.Notification_Priority_RGBA_Value = object.optString("Notification_Priority_RGBA_Value");
        this.Notification_Priority_Title_En = object.optString("Notification_Priority_Title_En");
        this.Notification_Priority_Title_Ar = object.optString("Notification_Priority_Title_Ar");
        this.Notification_Priority_Popup = object.optBoolean("Notification_Priority_Popup");
        this.FK_Notification_Type_ID = object.optInt("FK_Notification_Type_ID");
        this.Notification_Type_Icon_Class_Name = object.optString("Notification_Type_Icon_Class_Name");
        this.Notification_Type_Icon_RGBA_Value = object.optString("Notification_Type_Icon_RGBA_Value");
        this.FK_Software_ID = object.optInt("FK_Software_ID");
        this.Is_Seen = object.optBoolean("Is_Seen");
        this.Is_Archived = object.optBoolean("Is_Archived");
        this.Sent_Date = object.optString("Sent_Date");
        this.Notification_Icon_Url = object.optString("Notification_Icon_Url");
        this.Notification_Payload = object.optJSONObject("Notification_Payload");

        // imPayload is not reset here but is already null as a field default.
        this.appPayload = null;
        this.linkPayload = null;
        this.textPayload = null;
        this.pingPayload = null;
        this.parentAppointmentPayload = null;

        // The language is an ISO code such as "en". Every language other than English, for example
        // "fr", gets the Arabic titles.
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("en")) {
            this.Notification_Priority_Title = this.Notification_Priority_Title_En;
            this.Notification_Title = this.Notification_Title_En;
        } else {
            this.Notification_Priority_Title = this.Notification_Priority_Title_Ar;
            this.Notification_Title = this.Notification_Title_Ar;

        }

        // At most one typed payload is built from the raw payload. Json and unknown ids keep only
        // Notification_Payload.
        switch (this.FK_Notification_Type_ID) {
            case Types.Ping.id:
                // Each payload constructor receives the raw payload again, which may be null when
                // the key is absent.
                this.pingPayload = new PingNotification(object.optJSONObject("Notification_Payload"));
                break;
            case Types.Json.id:
                break;
            case Types.Text.id:
                this.textPayload = new TextNotification(object.optJSONObject("Notification_Payload"));
                break;
            case Types.Link.id:
                this.linkPayload = new LinkNotification(object.optJSONObject("Notification_Payload"));
                break;
            case Types.App.id:
                this.appPayload = new AppNotification(object.optJSONObject("Notification_Payload"));
                break;

            case Types.ParentAppointment.id:
                this.parentAppointmentPayload = new ParentAppointmentNotification(object.optJSONObject("Notification_Payload"));
                break;
            case Types.IM.id:
                this.imPayload = new IMNotification(object.optJSONObject("Notification_Payload"));
                break;
        }

        SimpleDateFormat dateFormat;
        try {
            // The pattern demands the millisecond part, so a Sent_Date without ".SSS" fails to
            // parse. Text after the milliseconds is ignored by DateFormat.parse, and the value is
            // read in the device time zone.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            // Created before the parse so that a failed parse leaves the current time in place
            // rather than null.
            this.sent_date_raw = Calendar.getInstance();
            this.sent_date_raw.setTime(dateFormat.parse(this.Sent_Date));

        } catch (ParseException e) {

        }

        try {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" (alpha first) or a color name. An
            // empty or malformed string throws IllegalArgumentException, which is swallowed,
            // leaving the color at 0.
            this.notificationPriorityColor  = Color.parseColor(this.Notification_Priority_RGBA_Value);
        }catch (Exception e){
        }
    }

    /**
     * Ids and software id are 0, the sent time is now, and the priority is fixed at id 1 with a
     * popup. Notification_Payload stays null. notificationPriorityColor is not derived from the
     * RGBA string here, so it stays 0. Notification_Icon_Url is set only when the message carries
     * a thumbnail.
     */
    public static Notification DefaultIMNotification(SignalRMessage message){
        Notification notification = new Notification();
        notification.PK_Notification_ID = 0;
        notification.PK_Notification_Recipient_ID = 0;
        notification.Notification_Title_En = message.senderuserNameEn;
        notification.Notification_Title_Ar = message.senderUserNameAr;
        notification.PK_Notification_Priority_ID = 1;
        notification.Notification_Priority_RGBA_Value = "#fff57f68";
        notification.Notification_Priority_Title_En = "High Priority";
        notification.Notification_Priority_Title_Ar = "عالي الأهمية";
        notification.Notification_Priority_Popup = true;
        notification.FK_Notification_Type_ID = Types.IM.id;
        notification.Notification_Type_Icon_Class_Name = "fa fa-comment-o";
        notification.Notification_Type_Icon_RGBA_Value = null;
        notification.FK_Software_ID = 0;
        notification.sent_date_raw = Calendar.getInstance();
        notification.Is_Seen = false;
        notification.Is_Archived = false;
        notification.imPayload =  new IMNotification();
        notification.imPayload.teacherClassId =  message.teacherClassId;
        notification.imPayload.senderUserId =  message.senderId;
        notification.imPayload.receiverUserId =  message.recieverId;
        notification.imPayload.message =  message.content;
        notification.imPayload.senderDisplayNameEn = message.senderuserNameEn;
        notification.imPayload.senderDisplayNameAr = message.senderUserNameAr;

        if(message.senderThumbnailUrl != null)
        {
            notification.Notification_Icon_Url = message.senderThumbnailUrl;
        }


        // Same language rule as the JSON constructor, extended to the payload's senderDisplayName.
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("en")) {
            notification.imPayload.senderDisplayName = message.senderuserNameEn;
            notification.Notification_Priority_Title = notification.Notification_Priority_Title_En;
            notification.Notification_Title = notification.Notification_Title_En;
        } else {
            notification.imPayload.senderDisplayName = message.senderUserNameAr;
            notification.Notification_Priority_Title = notification.Notification_Priority_Title_Ar;
            notification.Notification_Title = notification.Notification_Title_Ar;
        }

        return notification;
    }

    /**
     * An element that is not a JSON object makes getJSONObject throw; it is logged and skipped, so
     * the list can be shorter than the array. An empty array gives an empty list.
     */
    public static ArrayList<Notification> fromJson(JSONArray jsonObjects) {
        ArrayList<Notification> notifications = new ArrayList<Notification>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                notifications.add(new Notification(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notifications;
    }
}
