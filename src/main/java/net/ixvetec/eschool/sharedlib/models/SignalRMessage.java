/*
 * Builds a chat event from SignalR data and copies it into an InstantMessage. One constructor
 * reads a raw JSON frame whose H, M and A keys give hub, event and argument array. The other takes
 * hub and event names with the arguments already split and fills different fields per event name.
 * toOwnInstantMessage or toOthersInstantMessage then decides which side of the message is the
 * current user.
 */
package net.ixvetec.eschool.sharedlib.models;

import android.content.Context;

import com.google.gson.JsonElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalRMessage {
    public String hubName;
    public String eventName;
    public String content;

    public int senderId;
    public int teacherClassId;
    public String attachmnetDetailsJsonString;

    public int PK_Instant_Message_Reciver_ID;
    public int PK_Instant_Message_ID;
    public int recieverId;

    public String senderUserNameAr;
    public String senderuserNameEn;
    public String senderThumbnailUrl;

    public Calendar dateReceived;
    public String id;

    public SignalRMessage(JSONObject frame) {
        this.hubName = frame.optString("H");
        this.eventName = frame.optString("M");
        // A is positional: 0 is the sender id, 1 the content, 2 the time text and 3 the id. A
        // missing A array or a non-numeric sender id throws, because neither is caught.
        this.senderId = Integer.parseInt(frame.optJSONArray("A").optString(0));
        this.content = frame.optJSONArray("A").optString(1);
        this.id = frame.optJSONArray("A").optString(3);
        // Only hour, minute and AM/PM are parsed, and only hour and minute are copied onto today;
        // a parse failure leaves the current time.
        SimpleDateFormat stf = new SimpleDateFormat("h:mm aa");
        try {
            // Example: "3:45 PM" parses to HOUR_OF_DAY 15 and MINUTE 45, so dateReceived becomes
            // today at 15:45, with seconds and milliseconds still from the current clock.
            this.dateReceived = Calendar.getInstance();
            Calendar t = Calendar.getInstance();
            t.setTime(stf.parse(frame.optJSONArray("A").optString(2)));
            this.dateReceived.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
            this.dateReceived.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        } catch (ParseException ignored) {
        }
    }

    public SignalRMessage(JsonElement[] arguments, String hubName, String eventName) {
        this.hubName = hubName;
        this.eventName = eventName;
        // Arguments are read by fixed position per case. An unlisted event name leaves every field
        // except hubName and eventName at its default, and a null eventName throws in the switch.
        switch (eventName) {
            case "broadmyowncastMessage":
                this.content = arguments[0].getAsString();
                this.recieverId = Integer.parseInt(arguments[1].getAsString());

                this.PK_Instant_Message_ID = Integer.parseInt(arguments[2].getAsString());
                // Checking isJsonNull first avoids getAsString, which throws on a Gson JsonNull.
                // It leaves the field null so the conversion methods skip the attachment.
                this.attachmnetDetailsJsonString = arguments[3].isJsonNull() ? null : arguments[3].getAsString();

                this.setDateReceived(arguments, false);
                break;
            case "broadcastMessage":
                this.content = arguments[0].getAsString();
                this.senderId = Integer.parseInt(arguments[1].getAsString());
                this.PK_Instant_Message_ID = Integer.parseInt(arguments[2].getAsString());
                this.senderUserNameAr = arguments[3].getAsString();
                this.senderuserNameEn = arguments[4].getAsString();
                this.senderThumbnailUrl = arguments[5].getAsString();
                this.teacherClassId = Integer.parseInt(arguments[6].getAsString());
                this.attachmnetDetailsJsonString = arguments[7].isJsonNull() ? null : arguments[7].getAsString();

                this.setDateReceived(arguments, false);
                break;
            // Delivery receipts set no date, so dateReceived stays null. This case is the only one
            // that fills PK_Instant_Message_Reciver_ID.
            case "messegedelivered":
                this.recieverId = Integer.parseInt(arguments[0].getAsString());
                this.PK_Instant_Message_Reciver_ID = Integer.parseInt(arguments[1].getAsString());

                break;
            case "messageseen":
                this.recieverId = Integer.parseInt(arguments[0].getAsString());
                this.PK_Instant_Message_ID = Integer.parseInt(arguments[1].getAsString());

                // The seen event has no time argument, so assumeNow stamps it with the current
                // time.
                this.setDateReceived(arguments, true);
                break;

            case "myAttachmentStatusChanged":
                this.PK_Instant_Message_ID = Integer.parseInt(arguments[0].getAsString());
                this.teacherClassId = Integer.parseInt(arguments[1].getAsString());
                this.attachmnetDetailsJsonString = arguments[2].isJsonNull() ? null : arguments[2].getAsString();

                break;

            case "attachmentStatusChanged":
                this.senderId = Integer.parseInt(arguments[0].getAsString());
                this.PK_Instant_Message_ID = Integer.parseInt(arguments[1].getAsString());
                this.teacherClassId = Integer.parseInt(arguments[2].getAsString());
                this.attachmnetDetailsJsonString = arguments[3].isJsonNull() ? null : arguments[3].getAsString();

                break;
        }
    }


    /**
     * dateReceived starts as now. Unless assumeNow is set, its hour and minute are replaced with
     * those parsed from arguments[2] in h:mm aa form under Locale.US. With assumeNow the hour and
     * minute come from a second now instance, so the result is simply the current time.
     * Unparseable text is swallowed, but a JsonNull at index 2 throws from getAsString.
     */
    public void setDateReceived(JsonElement[] arguments, boolean assumeNow) {
        this.dateReceived = Calendar.getInstance();
        SimpleDateFormat stf = new SimpleDateFormat("h:mm aa", Locale.US);
        try {
            Calendar t = Calendar.getInstance();
            if (!assumeNow)
                t.setTime(stf.parse(arguments[2].getAsString()));
            this.dateReceived.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
            this.dateReceived.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        } catch (ParseException ignored) {
        }
    }


    /**
     * Converts a message this user sent: the SignalR recieverId field is used as the receiver and
     * the logged-in user as the sender.
     */
    public InstantMessage toOwnInstantMessage(Context context) {
        InstantMessage m = new InstantMessage();
        // For events other than messegedelivered the receiver-row id copied below stays 0, and
        // Is_Seen always starts false.
        m.FK_Reciever_ID = this.recieverId;
        m.FK_Sender_ID = TokenAttributes.getUserId(context);
        m.Sent_Date_Raw = this.dateReceived;
        m.Message = this.content;

        m.PK_Instant_Message_Receiver_ID = this.PK_Instant_Message_Reciver_ID;
        m.PK_Instant_Message_ID = this.PK_Instant_Message_ID;
        m.Is_Seen = false;

        try {
            if (this.attachmnetDetailsJsonString != null)
                m.attachmentDetails = new AttachmentDetails(new JSONObject(this.attachmnetDetailsJsonString));
        } catch (JSONException ignored) {
            // Malformed attachment JSON is dropped, and the message is still returned without an
            // attachment.
            m.attachmentDetails = null;

        }
        Author a = new Author();
        a.FK_Sender_ID = TokenAttributes.getUserId(context);
        // The author Name is the fixed text "Parent", not a name taken from the event.
        a.Name = "Parent";

        m.author = a;

        return m;
    }

    /**
     * Mirror of toOwnInstantMessage: the current user is the receiver, and senderId from the event
     * is both sender and author.
     */
    public InstantMessage toOthersInstantMessage(Context context) {
        InstantMessage m = new InstantMessage();
        m.FK_Reciever_ID = TokenAttributes.getUserId(context);
        m.FK_Sender_ID = this.senderId;
        m.Sent_Date_Raw = this.dateReceived;
        m.Message = this.content;

        m.PK_Instant_Message_Receiver_ID = this.PK_Instant_Message_Reciver_ID;
        m.PK_Instant_Message_ID = this.PK_Instant_Message_ID;
        m.Is_Seen = false;

        try {
            if (this.attachmnetDetailsJsonString != null)
                m.attachmentDetails = new AttachmentDetails(new JSONObject(this.attachmnetDetailsJsonString));
        } catch (JSONException ignored) {
            m.attachmentDetails = null;
        }

        Author a = new Author();
        a.FK_Sender_ID = this.senderId;
        a.Name = "Parent";

        m.author = a;
        return m;
    }
}
