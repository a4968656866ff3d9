/*
 * Builds form parameters for a teacher email, packs the attachments into one JSON string, posts
 * them through VolleyRequest and maps its success or failure callback onto ResultCallback. The
 * caller's callback is reached only from those two Volley outcomes.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.models.EmailAttachment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailManager {

    /**
     * Sends an HTML email to the teacher (or employee) with the given id. The attachments go in
     * the same "attachmentsJson" shape as the support email; an empty list sends no files.
     */
    public static void SendEmailToTeacher(final ResultCallback callback, int teacherId, String subject, String message, List<EmailAttachment> attachments, Context context) {
        Map<String, String> params = new HashMap<>();
        // Form params are strings, so the id goes as decimal text, e.g. 42 becomes "42".
        params.put("teacherId", String.format("%s", teacherId));
        params.put("subject", subject);
        params.put("message", message);
        // The language is the one stored by DeviceSettings, not necessarily the device locale.
        params.put("lang", LocaleHelper.getLanguage(context));

        try {
            JSONArray jsonAttachmentArray = new JSONArray();
            for (EmailAttachment attachment : attachments) {
                JSONObject jsonAttachment = new JSONObject();
                jsonAttachment.put("attachmentBase64String", attachment.attachmentBase64String);
                jsonAttachment.put("attachmentFileNameExtension", attachment.attachmentFileNameExtension);
                jsonAttachmentArray.put(jsonAttachment);
            }
            JSONObject postObject = new JSONObject();
            // Gives e.g. {"Attachments":[]} for no files, or one object per attachment with its
            // Base64 data and extension.
            postObject.put("Attachments", jsonAttachmentArray);
            params.put("attachmentsJson", postObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {
                callback.onEmailSent();
            }

            @Override
            public void onStatusFail(JSONObject error) {
                callback.onError(error);
            }
        }, Request.Method.POST, Api.eschoolApi.SendEmailToTeacher, params, context, true, null);
    }

    /**
     * Receives the outcome of SendEmailToTeacher; onError gets the JSON that VolleyRequest reports
     * for the failure.
     */
    public interface ResultCallback {
        void onEmailSent();
        void onError(JSONObject error);
    }
}
