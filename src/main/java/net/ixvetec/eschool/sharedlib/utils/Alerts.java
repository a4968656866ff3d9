/*
 * Turns string resources, server responses and Volley errors into on-screen messages. Most public
 * methods pick a resource and a kind. Error uses the negative colour, Success the positive colour
 * and Info the default Snackbar colour, and all three funnel into Show, which picks between a
 * Snackbar on the view and a Toast. Messages that must be acknowledged go through ErrorDialog
 * instead, a modal dialog with one OK button. Every method needs a non-null context to read
 * strings and colours; the view may be null everywhere except SuccessSnackbar.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import net.ixvetec.eschool.sharedlib.R;

import org.json.JSONObject;

/**
 * User feedback messages. When a view is given the message is a Snackbar on it, otherwise a Toast,
 * so callers without a window (receivers, Volley callbacks, the application context) pass null.
 */
public class Alerts {

    /**
     * Both kinds of message use LENGTH_LONG. A colorId of 0 means the Snackbar keeps its default
     * background, since 0 is never a valid resource id, and Toasts ignore the colour. Example:
     * Info passes 0, so a view gets a plain Snackbar, while Error passes negative_color and the
     * same view gets a negative-coloured one.
     */
    private static void Show(Context context, View view, String message, int colorId) {
        if (view != null) {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            if (colorId != 0) {
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, colorId));
            }
            snackbar.show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves the string id to text first, because Show takes a finished message.
     */
    private static void Error(Context context, View view, int stringId) {
        Show(context, view, context.getResources().getString(stringId), R.color.negative_color);
    }

    private static void Success(Context context, View view, int stringId) {
        Show(context, view, context.getResources().getString(stringId), R.color.positive_color);
    }

    private static void Info(Context context, View view, int stringId) {
        Show(context, view, context.getResources().getString(stringId), 0);
    }

    /**
     * Needs an activity context, because the message is a dialog.
     */
    private static void ErrorDialog(Context context, String message) {
        // There is only an OK button, coloured like error snackbars, with no callback attached.
        new MaterialDialog.Builder(context)
                .title(R.string.alert_error_title)
                .content(message)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.negative_color)
                .show();
    }

    /**
     * Returned unshown: the caller sets an action, shows and dismisses it. The duration is in
     * milliseconds.
     */
    public static Snackbar SuccessSnackbar(Context context, View view, String message, int duration) {
        // Unlike Show, there is no null check here: the view must be non-null because the Snackbar
        // attaches to it. Only the background colour is applied; the caller still controls the
        // duration and when to show it.
        Snackbar snackbar = Snackbar.make(view, message, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.positive_color));
        return snackbar;
    }

    public static void NetworkError(Context context, View view, VolleyError error) {
        // The text comes from VolleyErrorHelper, built from the error and the context, and is
        // shown with the error colour just as Error would.
        Show(context, view, VolleyErrorHelper.getMessage(error, context), R.color.negative_color);
    }

    public static void ParseError(Context context, View view) {
        Error(context, view, R.string.alert_parse_error);
    }

    /**
     * Shows the server's "Message" of a failed response, or a generic text when it has none.
     */
    public static void ErrorDialogFromResponse(Context context, JSONObject response) {
        // The empty fallback covers a missing key, and any empty message then becomes
        // generic_error. Example: {"Message":"Class is full"} shows that text, while {} shows
        // generic_error.
        String message = response.optString("Message", "");
        if (message.equals("")) {
            message = context.getResources().getString(R.string.generic_error);
        }
        ErrorDialog(context, message);
    }

    public static void ErrorAddingAttachment_SizeExceeded(Context context) {
        // This is shown as a dialog rather than a Snackbar, so the context must be an activity.
        ErrorDialog(context, context.getResources().getString(R.string.alert_attachment_size_exceeded));
    }

    public static void NotConnectedToChat(Context context) {
        // Always a Toast, because no view is passed, so it works from callers without a window.
        Error(context, null, R.string.alert_not_connected_to_chat);
    }

    public static void ErrorWrongUserNamePassword(Context context, View view) {
        Error(context, view, R.string.bad_usr_pwd);
    }

    public static void ErrorWrongPassword(Context context, View view) {
        Error(context, view, R.string.alert_wrong_password);
    }

    public static void SuccessLogin(Context context, View view) {
        Success(context, view, R.string.alert_login_success);
    }

    public static void WelcomeBackUser(Context context, View view) {
        // The welcome-back text and the stored display name are joined by one space. This calls
        // Show directly in the positive colour, because the message is built rather than a single
        // resource.
        Show(context, view, String.format("%s %s",
                context.getResources().getString(R.string.alert_welcome_back),
                TokenAttributes.getDisplayName(context)), R.color.positive_color);
    }

    public static void SuccessLogout(Context context, View view) {
        Success(context, view, R.string.alert_logout_success);
    }

    public static void WarningTokenExpired(Context context, View view) {
        // An expired token is reported as info, in the default Snackbar colour, not as an error.
        Info(context, view, R.string.alert_token_expired);
    }

    public static void ErrorSavingLoginData(Context context, View view) {
        Error(context, view, R.string.alert_error_saving_login_data);
    }

    public static void ErrorSavingPreferences(Context context, View view) {
        Error(context, view, R.string.alert_error_saving_preferences);
    }

    public static void ErrorLoadingData(Context context, View view) {
        Error(context, view, R.string.alert_error_loading_data);
    }

    public static void ErrorSavingData(Context context, View view) {
        Error(context, view, R.string.alert_error_saving_data);
    }

    public static void ErrorLoadingGrades(Context context, View view) {
        Error(context, view, R.string.alert_error_loading_grades);
    }

    public static void SuccessDeviceDeactivation(Context context, View view) {
        Success(context, view, R.string.alert_device_signed_out);
    }

    public static void ErrorDeviceDeactivation(Context context, View view) {
        Error(context, view, R.string.alert_error_device_sign_out);
    }

    public static void ErrorEmailEmpty(Context context, View view) {
        Error(context, view, R.string.alert_email_empty);
    }

    public static void ErrorDefaultEmailNotSet(Context context, View view) {
        Error(context, view, R.string.alert_default_email_not_set);
    }

    public static void DefaultEmailUpdated(Context context, View view) {
        Success(context, view, R.string.alert_default_email_updated);
    }

    public static void FileDownloaded(Context context, View view) {
        Success(context, view, R.string.alert_file_downloaded);
    }

    public static void ErrorFileSizeTooLarge(Context context, View view) {
        Error(context, view, R.string.alert_file_too_large);
    }

    public static void NotificationDeleted(Context context, View view) {
        Success(context, view, R.string.notification_deleted);
    }

    public static void ErrorDeletingNotifications(Context context, View view) {
        Error(context, view, R.string.alert_error_deleting_notification);
    }

    public static void NotificationArchived(Context context, View view) {
        Success(context, view, R.string.notification_archived);
    }

    public static void NotificationUnArchived(Context context, View view) {
        Success(context, view, R.string.alert_notification_unarchived);
    }

    public static void ErrorArchivingNotification(Context context, View view) {
        Error(context, view, R.string.alert_error_archiving_notification);
    }

    public static void ErrorCapturingPicture(Context context, View view) {
        Error(context, view, R.string.alert_error_capturing_picture);
    }

    public static void ErrorCroppingPicture(Context context, View view) {
        Error(context, view, R.string.alert_error_cropping_picture);
    }

    public static void ErrorSelectingPicture(Context context, View view) {
        Error(context, view, R.string.alert_error_selecting_picture);
    }

    public static void InfoMessagesCopied(Context context, View view) {
        // This is an info message, so a view gets an uncoloured Snackbar.
        Info(context, view, R.string.alert_messages_copied);
    }

    public static void ErrorNoClassSelected(Context context, View view) {
        Error(context, view, R.string.alert_no_class_selected);
    }

    public static void PostAdded(Context context, View view) {
        Success(context, view, R.string.alert_post_added);
    }

    public static void PostDeleted(Context context, View view) {
        Success(context, view, R.string.alert_post_deleted);
    }

    public static void ErrorDeletingWallPost(Context context, View view) {
        Error(context, view, R.string.alert_error_deleting_post);
    }

    public static void ErrorLoadingWallPost(Context context, View view) {
        Error(context, view, R.string.alert_error_loading_post);
    }

    public static void ErrorAddingComment(Context context, View view) {
        Error(context, view, R.string.alert_error_adding_comment);
    }

    public static void SuccessDeletingComment(Context context, View view) {
        Success(context, view, R.string.alert_comment_deleted);
    }

    public static void ErrorDeletingComment(Context context, View view) {
        Error(context, view, R.string.alert_error_deleting_comment);
    }

    public static void SuccessUpdatingComment(Context context, View view) {
        Success(context, view, R.string.alert_comment_updated);
    }

    public static void ErrorUpdatingComment(Context context, View view) {
        Error(context, view, R.string.alert_error_updating_comment);
    }

    /**
     * Like every Error wrapper, a null view turns this into a Toast.
     */
    public static void ErrorReLoadingComments(Context context, View view) {
        Error(context, view, R.string.alert_error_reloading_comments);
    }
}
