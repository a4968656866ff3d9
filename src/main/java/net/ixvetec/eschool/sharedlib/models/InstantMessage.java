/*
 * Models a chat message from JSON and exposes it to the chatkit message list through the IMessage
 * getters. The constructor fills the ids, text and flags, builds an Author from the sender id, and
 * parses the sent and seen times from their own "_Raw" keys. It also wraps any attachment object.
 * The attachment helpers read attachmentDetails, so they apply only to messages that carry an
 * attachment.
 */
package net.ixvetec.eschool.sharedlib.models;

import android.content.Context;
import android.net.Uri;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantMessage implements IMessage {

    public int PK_Instant_Message_ID;
    public int FK_Reciever_ID;
    public int FK_Sender_ID;
    public int FK_IM_Sender_Type_ID;
    public int FK_School_ID;
    public int PK_Instant_Message_Receiver_ID;
    public int SNO;
    public String Sent_Date;
    public String Seen_Date;
    /**
     * Parsed from the "Sent_Date_Raw" key, not from Sent_Date; getCreatedAt reads it.
     */
    public Calendar Sent_Date_Raw;
    public String Message;
    public boolean Is_BroadCasted;
    public boolean Is_Seen;
    public Calendar Seen_Date_Raw;
    public AttachmentDetails attachmentDetails;

    public Author author;

    public InstantMessage() {
    }

    public InstantMessage(JSONObject object) {
        PK_Instant_Message_ID = object.optInt("PK_Instant_Message_ID");
        FK_Reciever_ID = object.optInt("FK_Reciever_ID");
        FK_Sender_ID = object.optInt("FK_Sender_ID");
        FK_IM_Sender_Type_ID = object.optInt("FK_IM_Sender_Type_ID");
        FK_School_ID = object.optInt("FK_School_ID");
        PK_Instant_Message_Receiver_ID = object.optInt("PK_Instant_Message_Receiver_ID");
        SNO = object.optInt("SNO");
        Sent_Date = object.optString("Sent_Date");
        Seen_Date = object.optString("Seen_Date");
        Message = object.optString("Message");
        Is_BroadCasted = object.optBoolean("Is_BroadCasted");
        Is_Seen = object.optBoolean("Is_Seen");

        // Every message parsed here gets the display name "Parent". Only FK_Sender_ID tells
        // senders apart.
        author = new Author();
        author.FK_Sender_ID = FK_Sender_ID;
        author.Name = "Parent";

        Seen_Date_Raw = DateUtil.GetCalendarDateTimeFromString(object.optString("Seen_Date_Raw"));
        Sent_Date_Raw = DateUtil.GetCalendarDateTimeFromString(object.optString("Sent_Date_Raw"));

        // A missing or JSON-null "AttachmentDetails" leaves attachmentDetails null. Callers must
        // check it before using the attachment methods below.
        if (!object.isNull("AttachmentDetails"))
            attachmentDetails = new AttachmentDetails(object.optJSONObject("AttachmentDetails"));
        else
            attachmentDetails = null;
    }

    /**
     * Precondition: attachmentDetails is non-null. Sets the Loading state and its localized
     * message together, so the two stay in step.
     */
    public void SetAttachmentStatusToLoading(Context context) {
        attachmentDetails.FileUploadStatusId = AttachmentDetails.UploadStatus.Loading;
        attachmentDetails.FileUploadStatusMessage = context.getResources().getString(R.string.attachment_loading);
    }

    public File AttachmentLocalFile() {
        return new File(Uri.parse(attachmentDetails.FileDescriptionEn).getPath());
    }

    /**
     * Joins the online base URL and FileURL with no separator added, so any slash between them
     * must already be in one of the two parts.
     */
    public String AttachmentFullUrl() {
        return String.format("%s%s", Api.getOnlineBaseUrl(), attachmentDetails.FileURL);
    }

    public static ArrayList<InstantMessage> fromJson(JSONArray jsonObjects) {
        ArrayList<InstantMessage> messages = new ArrayList<InstantMessage>();

        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                messages.add(new InstantMessage(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return messages;
    }

    @Override
    public String getId() {
        // chatkit expects string ids, so the int is formatted: id 42 becomes "42".
        return String.format("%s", PK_Instant_Message_ID);
    }

    @Override
    public String getText() {
        return Message;
    }

    @Override
    public Author getUser() {
        return author;
    }

    @Override
    public Date getCreatedAt() {
        // Converts the parsed sent Calendar to the Date that chatkit uses for ordering and date
        // headers.
        return Sent_Date_Raw.getTime();
    }
}
