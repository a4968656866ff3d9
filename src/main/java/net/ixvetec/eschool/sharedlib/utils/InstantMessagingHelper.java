/*
 * Wraps the school website's instant-messaging endpoints as static calls. Each method picks the
 * ERP or eschool URL through TokenAttributes.isErp, builds a map of string form parameters, and
 * hands it to VolleyRequest.backgroundRequest as a POST. Fetch methods report their results
 * through the callback interfaces declared here. GetAllowedTypes and CheckUserHasActiveSmartDevice
 * may also show a MaterialDialog, and MarkMessagesSeen posts a sticky EventBus event. The send,
 * upload and other mark-seen calls do nothing with the server's reply. Between calls, the class
 * holds only its public static ints.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.events.EventUpdateImCountForTeacherClass;
import net.ixvetec.eschool.sharedlib.models.FileType;
import net.ixvetec.eschool.sharedlib.models.IMStatus;
import net.ixvetec.eschool.sharedlib.models.InstantMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantMessagingHelper {
    /**
     * Request codes exposed for callers to match activity results against; nothing in this class
     * reads them.
     */
    public static int CAMERA_CODE = 100;
    public static int PICTURE_PICKER_CODE = 1;
    public static int Image_PREVIEW_CODE = 7;

    /**
     * The two mode callbacks receive the full mode list and the full type list. onError receives
     * an empty mode list and a null type list.
     */
    public interface AllowedModesAndTypesCallback {
        void onPictureMode(List<String> selectionModes, List<FileType> allowedTypes);

        void onSelectFileMode(List<String> selectionModes, List<FileType> allowedTypes);

        void onError(List<String> selectionModes, List<FileType> allowedTypes);
    }

    /**
     * The work is posted to the main looper, so the method returns before the request is even
     * built. The dialog is then constructed from inside the request callback.
     */
    public static void GetAllowedTypes(final AllowedModesAndTypesCallback callback, final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String url = TokenAttributes.isErp(context) ?
                        Api.erp_schoolWebsiteApi.GetIMAttachmentAllowedFileTypesExtensions
                        : Api.eschool_schoolWebsiteApi.GetIMAttachmentAllowedFileTypesExtensions;

                Map<String, String> params = new HashMap<>();

                VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
                    @Override
                    public void onStatusSuccess(JSONObject result) {
                        // If File_Types is missing or empty, no dialog is shown and no callback
                        // fires at all.
                        if (!result.isNull("File_Types") && result.optJSONArray("File_Types").length() > 0) {
                            final List<FileType> allowedTypesList = FileType.fromJson(result.optJSONArray("File_Types"));
                            final List<String> attachmentModes = new ArrayList<>();
                            // Modes come from the type IDs: 12 adds the picture entry and 9 adds
                            // the file entry, and any other ID adds nothing. For example, types
                            // with IDs [9, 12] give the modes [select_file, select_picture]. If an
                            // ID repeats, its mode entry repeats too.
                            for (FileType type : allowedTypesList) {
                                if (type.PK_File_Type_ID == 12) {
                                    attachmentModes.add(context.getResources().getString(R.string.select_picture));
                                }
                                if (type.PK_File_Type_ID == 9) {
                                    attachmentModes.add(context.getResources().getString(R.string.select_file));
                                }
                            }
                            // The items are the mode strings built above. If no type has ID 9 or
                            // 12, the list shown is empty.
                            new MaterialDialog.Builder(context)
                                    .title(R.string.select_attachment_type)
                                    .items(attachmentModes)
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            FileType type = allowedTypesList.get(which);
                                            // The callback is chosen by comparing the tapped
                                            // entry's text with the localized string resources, so
                                            // the two strings must stay distinct for the dispatch
                                            // to work.
                                            if (attachmentModes.get(which).equals(context.getResources().getString(R.string.select_picture))) {
                                                callback.onPictureMode(attachmentModes, allowedTypesList);
                                            } else if (attachmentModes.get(which).equals(context.getResources().getString(R.string.select_file))) {
                                                callback.onSelectFileMode(attachmentModes, allowedTypesList);
                                            }
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void onStatusFail(JSONObject result) {
                        // On failure the caller gets an empty mode list and a null type list, so
                        // onError handlers must not dereference allowedTypes.
                        callback.onError(new ArrayList<String>(), null);
                    }
                }, Request.Method.POST, url, params);
            }
        });
    }

    public interface UserInstantMessagesCallback {
        void onSuccess(List<InstantMessage> instantMessages, int recordCount, boolean isChatEnabled, String reason);

        void onError(List<InstantMessage> instantMessages);
    }

    /**
     * Page size, sent as messagesPerPage by both message-fetching methods.
     */
    public static int DEFAULT_MESSAGE_COUNT = 15;

    /**
     * Requests one page of messages between the current user and receiverId within the given
     * teacher class. pageNumber is passed through unchanged.
     */
    public static void GetUserInstantMessages(final UserInstantMessagesCallback callback, final Context context, final int receiverId, final int pageNumber, final int teacherClassId) {
        String rawUrl = TokenAttributes.isErp(context) ?
                Api.erp_schoolWebsiteApi.GetInstantMessagesOfUserWithTeacherClassDetails
                : Api.eschool_schoolWebsiteApi.GetInstantMessagesOfUserWithTeacherClassDetails;

        Map<String, String> params = new HashMap<>();
        // The %s format turns the int into its toString form, so the server receives plain decimal
        // digits whatever the locale.
        params.put("receiverId", String.format("%s", receiverId));
        params.put("teacherClassId", String.format("%s", teacherClassId));
        params.put("messagesPerPage", String.format("%s", DEFAULT_MESSAGE_COUNT));
        params.put("pageNumber", String.format("%s", pageNumber));
        // The device language code, such as "en" or "ar", is sent so the server can choose the
        // language of its text.
        params.put("lang", Locale.getDefault().getLanguage());

        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {
                List<InstantMessage> instantMessages = new ArrayList<>();
                // optInt yields 0 when recordsCount is absent. optBoolean yields false when
                // IsChatEnabled is absent, so a reply without that flag is reported as chat
                // disabled.
                int recordCount = result.optInt("recordsCount");
                boolean isChatEnabled = result.optBoolean("IsChatEnabled");
                // The reason is read only when chat is disabled and ChatDisabledMessage is
                // present. Otherwise it is the empty string.
                String chatDisabledReason = (!isChatEnabled && !result.isNull("ChatDisabledMessage")) ? result.optJSONObject("ChatDisabledMessage").optString("Message") : "";

                // When Messages is missing or empty, the callback still gets an empty list rather
                // than null.
                if (!result.isNull("Messages") && result.optJSONArray("Messages").length() > 0) {
                    instantMessages = InstantMessage.fromJson(result.optJSONArray("Messages"));
                }
                callback.onSuccess(instantMessages, recordCount, isChatEnabled, chatDisabledReason);
            }

            @Override
            public void onStatusFail(JSONObject result) {
                // On failure the caller receives a fresh empty list and no count or chat state.
                List<InstantMessage> instantMessages = new ArrayList<>();
                callback.onError(instantMessages);
            }
        }, Request.Method.POST, rawUrl, params);
    }

    /**
     * Parses the reply the same way as GetUserInstantMessages, but fetches the whole teacher
     * class's messages with no receiver filter.
     */
    public static void GetInstantMessagesOfTeacherClass(final UserInstantMessagesCallback callback, final Context context, final int teacherClassId, final int pageNumber) {
        String rawUrl = TokenAttributes.isErp(context) ?
                Api.erp_schoolWebsiteApi.GetInstantMessagesOfTeacherClass
                : Api.eschool_schoolWebsiteApi.GetInstantMessagesOfTeacherClass;

        Map<String, String> params = new HashMap<>();
        params.put("teacherClassId", String.format("%s", teacherClassId));
        params.put("pageNumber", String.format("%s", pageNumber));
        params.put("messagesPerPage", String.format("%s", DEFAULT_MESSAGE_COUNT));
        params.put("lang", Locale.getDefault().getLanguage());

        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {
                List<InstantMessage> instantMessages = new ArrayList<>();
                int recordCount = result.optInt("recordsCount");
                boolean isChatEnabled = result.optBoolean("IsChatEnabled");
                String chatDisabledReason = (!isChatEnabled && !result.isNull("ChatDisabledMessage")) ? result.optJSONObject("ChatDisabledMessage").optString("Message") : "";

                if (!result.isNull("Messages") && result.optJSONArray("Messages").length() > 0) {
                    instantMessages = InstantMessage.fromJson(result.optJSONArray("Messages"));
                }
                callback.onSuccess(instantMessages, recordCount, isChatEnabled, chatDisabledReason);
            }

            @Override
            public void onStatusFail(JSONObject result) {
                List<InstantMessage> instantMessages = new ArrayList<>();
                callback.onError(instantMessages);
            }
        }, Request.Method.POST, rawUrl, params);
    }

    /**
     * Runs Uri.parse(...).getPath() so the path can be given as a file URI or a bare path:
     * "/sdcard/a.jpg" parses back to itself. If the file does not exist, nothing is sent and the
     * caller is not told.
     */
    public static void UploadInstantMessageAttachment(final Context context, int instantMessageId, int teacherClassId, String localPath) {
        String rawUrl = TokenAttributes.isErp(context) ?
                Api.erp_schoolWebsiteApi.UploadInstantMessageAttachment
                : Api.eschool_schoolWebsiteApi.UploadInstantMessageAttachment;

        File file = new File(Uri.parse(localPath).getPath());
        if (file.exists()) {
            JSONObject attachmentJson = new JSONObject();
            try {
                // Both the English and Arabic names are the file name, and both descriptions are
                // the full local path.
                attachmentJson.put("FileNameAndExtension", file.getName());
                // The file's whole content is encoded into the JSON string, so the form parameter
                // is about four thirds the size of the file.
                attachmentJson.put("FileBase64String", FileUtil.getB64StringFromFilePath(file.getPath()));
                attachmentJson.put("FileNameEn", file.getName());
                attachmentJson.put("FileNameAr", file.getName());
                attachmentJson.put("FileDescriptionEn", file.getPath());
                attachmentJson.put("FileDescriptionAr", file.getPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Map<String, String> params = new HashMap<>();
            params.put("instantMessageId", String.format("%s", instantMessageId));
            params.put("teacherClassId", String.format("%s", teacherClassId));
            // The attachment travels as serialized JSON text inside one form field, alongside the
            // two IDs.
            params.put("attachmentJson", attachmentJson.toString());

            VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
                @Override
                public void onStatusSuccess(JSONObject result) {
                }

                @Override
                public void onStatusFail(JSONObject result) {
                }
            }, Request.Method.POST, rawUrl, params);
        }
    }

    /**
     * Marks every message from receiverId as seen. Only on success does it post a sticky event
     * carrying -1, so a subscriber that registers later still receives the latest one.
     */
    public static void MarkMessagesSeen(final Context context, int receiverId) {
        String rawUrl = TokenAttributes.isErp(context) ?
                Api.erp_schoolWebsiteApi.MarkAllMessagesSeenWithNotification
                : Api.eschool_schoolWebsiteApi.MarkAllMessagesSeenWithNotification;

        Map<String, String> params = new HashMap<>();
        params.put("receiverId", String.format("%s", receiverId));

        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {
                EventBus.getDefault().postSticky(new EventUpdateImCountForTeacherClass(-1));
            }

            @Override
            public void onStatusFail(JSONObject result) {

            }
        }, Request.Method.POST, rawUrl, params);
    }

    /**
     * Sends a direct message to receiverId. attachmentDetailsJson is forwarded unchanged, and the
     * outcome is ignored.
     */
    public static void InsertInstantMessage(final Context context, int receiverId, int teacherClassId, String messageBody, String attachmentDetailsJson) {
        String rawUrl = TokenAttributes.isErp(context) ?
                Api.erp_schoolWebsiteApi.InsertInstantMessageWithAttachmentReferenceAndNotification
                : Api.eschool_schoolWebsiteApi.InsertInstantMessageWithAttachmentReferenceAndNotification;

        Map<String, String> params = new HashMap<>();
        params.put("receiverId", String.format("%s", receiverId));
        params.put("teacherClassId", String.format("%s", teacherClassId));
        // The body is placed in the map exactly as given.
        params.put("message", messageBody);
        params.put("attachmentDetailsJson", attachmentDetailsJson);

        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {
            }

            @Override
            public void onStatusFail(JSONObject result) {
            }
        }, Request.Method.POST, rawUrl, params);
    }

    /**
     * Posts a message to the whole teacher class rather than to one receiver. parentTypeId is sent
     * as decimal text, and the outcome is ignored.
     */
    public static void InsertTeacherClassInstantMessage(final Context context, final int teacherClassId, final String messageBody, final String attachmentDetailsJson, final int parentTypeId) {
        String rawUrl = TokenAttributes.isErp(context) ?
                Api.erp_schoolWebsiteApi.InsertTeacherClassInstantMessageWithAttachmentReferenceAndNotification
                : Api.eschool_schoolWebsiteApi.InsertTeacherClassInstantMessageWithAttachmentReferenceAndNotification;

        Map<String, String> params = new HashMap<>();
        params.put("teacherClassId", String.format("%s", teacherClassId));
        params.put("message", messageBody);
        params.put("attachmentDetailsJson", attachmentDetailsJson);
        params.put("parentTypeId", String.format("%s", parentTypeId));

        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {
            }

            @Override
            public void onStatusFail(JSONObject result) {
            }
        }, Request.Method.POST, rawUrl, params);
    }


    /**
     * Marks a single message seen by its ID. Unlike MarkMessagesSeen, it posts no event on
     * success.
     */
    public static void MarkMessageSeen(final Context context, int instantMessageId) {
        String rawUrl = TokenAttributes.isErp(context) ?
                Api.erp_schoolWebsiteApi.MarkMessageSeenWithNotification
                : Api.eschool_schoolWebsiteApi.MarkMessageSeenWithNotification;

        Map<String, String> params = new HashMap<>();
        params.put("instantMessageId", String.format("%s", instantMessageId));

        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {
            }

            @Override
            public void onStatusFail(JSONObject result) {
            }
        }, Request.Method.POST, rawUrl, params);
    }

    /**
     * receiverUserName is used only to build the dialog text; the server gets only userId.
     */
    public static void CheckUserHasActiveSmartDevice(final Context context, int userId, final String receiverUserName) {
        String rawUrl = TokenAttributes.isErp(context) ?
                Api.erp_schoolWebsiteApi.CheckUserHasActiveSmartDevice
                : Api.eschool_schoolWebsiteApi.CheckUserHasActiveSmartDevice;

        Map<String, String> params = new HashMap<>();
        params.put("userId", String.format("%s", userId));

        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {
                // optBoolean defaults to false, so the dialog appears both when HasSmartDevice is
                // false and when the key is absent. A failed request shows nothing.
                if (!result.optBoolean("HasSmartDevice")) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.error_no_smart_device_title)
                            .content(
                                    String.format(
                                            "%s %s %s",
                                            context.getResources().getString(R.string.error_no_smart_device_for_user_1),
                                            receiverUserName,
                                            context.getResources().getString(R.string.error_no_smart_device_for_user_2)
                                    )
                            )
                            .positiveText(R.string.ok)
                            .positiveColorRes(R.color.positive_color)
                            .build()
                            .show();
                }
            }

            @Override
            public void onStatusFail(JSONObject result) {
            }
        }, Request.Method.POST, rawUrl, params);
    }

    public interface UserStatusCallback {
        void onUserStatus(IMStatus userStatus);
    }

    /**
     * On success the whole reply object is handed to the IMStatus constructor. On failure the
     * callback is never called, so a caller waiting on it gets no signal.
     */
    public static void GetUserStatus(final UserStatusCallback callback, int userId, final Context context) {
        String rawUrl = TokenAttributes.isErp(context) ?
                Api.erp_schoolWebsiteApi.GetUserStatusForIM
                : Api.eschool_schoolWebsiteApi.GetUserStatusForIM;

        Map<String, String> params = new HashMap<>();
        params.put("userId", String.format("%s", userId));

        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {
                IMStatus userStatus = new IMStatus(result);
                callback.onUserStatus(userStatus);
            }

            @Override
            public void onStatusFail(JSONObject result) {

            }
        }, Request.Method.POST, rawUrl, params);
    }
}
