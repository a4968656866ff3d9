/*
 * Turns a server Notification model into a posted Android notification. The public
 * showNotification dispatches on the type id to one builder method per type. Each builder starts
 * from a shared base builder whose channel id is the type id, then hands the result to the private
 * showNotification. That method posts it with the sent time in milliseconds as tag and a per-type
 * resource id, or the sender id for instant messages. createMainNotificationChannel registers the
 * group and the instant-message channel on Android O and later. refreshNotificationsCounters
 * broadcasts refresh events on the default EventBus and updates the launcher badge.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.net.URL;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.activities.Notifications.NotificationDetailsActivity;
import net.ixvetec.eschool.sharedlib.activities.UserInstantMessageActivity;
import net.ixvetec.eschool.sharedlib.events.EventNotificationUpdateInstantMessageCount;
import net.ixvetec.eschool.sharedlib.events.EventRefreshNotifications;
import net.ixvetec.eschool.sharedlib.events.EventRefreshNotificationsCount;
import net.ixvetec.eschool.sharedlib.models.Notification;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsManager {

    /**
     * On Android O and later a notification whose channel does not exist is not shown, so this
     * must run before IM notifications are posted. Creating an existing channel again does not
     * reset its user-set behaviour.
     */
    public static void createMainNotificationChannel(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String name = context.getString(R.string.social_networking_group);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The group id "SOCIAL_NETWORKING" must equal the string passed to setGroup below.
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("SOCIAL_NETWORKING", name));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Integer id = Notification.Types.IM.id;
            String name = context.getString(R.string.im_not_chan_title);
            String description = context.getString(R.string.im_not_chan_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id is the IM type id as text, formatted with "%s" just as in the
            // builders, so IM notifications land on this channel.
            NotificationChannel channel = new NotificationChannel(String.format("%s", id), name, importance);
            channel.setDescription(description);
            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            // The values alternate off and on durations in milliseconds, starting with a 100 ms
            // delay; the whole pattern lasts 2800 ms.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // SECRET keeps these messages entirely off a secure lock screen.
            channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_SECRET);
            channel.setGroup("SOCIAL_NETWORKING");
            channel.setShowBadge(true);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void refreshNotificationsCounters(Context context){
        // Three events go out, an IM-count update and two general refreshes, followed by a badge
        // recount from the unread total.
        EventBus.getDefault().post(new EventNotificationUpdateInstantMessageCount(true));
        EventBus.getDefault().post(new EventRefreshNotifications(null));
        EventBus.getDefault().post(new EventRefreshNotificationsCount(null));
        AppBadgeManager.UpdateBadgeNumberUnreadCount(context);
    }

    public static void showNotification(Context context, Notification notification) {
        // Case labels must be compile-time constants, so each Types.*.id must be a constant int.
        // Unknown type ids hit default and post nothing.
        switch (notification.FK_Notification_Type_ID) {
            default:
                return;
            case Notification.Types.Link.id:
                linkNotification(context, notification);
                break;
            case Notification.Types.Text.id:
                textNotification(context, notification);
                break;
            case Notification.Types.App.id:
                appNotification(context, notification);
                break;
            case Notification.Types.Ping.id:
                pingNotification(context, notification);
                break;
            case Notification.Types.IM.id:
            {
                imNotification(context, notification);
                break;
            }
            case Notification.Types.ParentAppointment.id:
                parentAppointmentNotification(context, notification);
                break;
        }
    }

    private static void parentAppointmentNotification(Context context, Notification notification){
        String displayMessage = context.getResources().getString(R.string.more_details);
        android.app.Notification androidNotification = getNotificationBuilder(context, notification, "")
                .setSmallIcon(R.drawable.ic_appointments)
                .setContentTitle(notification.parentAppointmentPayload.title)
                .setContentText(displayMessage)
                .build();
        // Reuses the text notification id, so appointment and text notifications replace each
        // other only when their sent times, used as the tag, are equal.
        showNotification(context, androidNotification, String.valueOf(notification.sent_date_raw.getTimeInMillis()), R.id.text_notification_id);
    }

    private static void appNotification(Context context, Notification notification) {
        // Both PendingIntents use request code 0, but they differ in action and data, so the
        // system keeps them as separate intents.
        Intent installintent = IntentManager.getInstallIntent(notification.appPayload.packageAndroid);
        Intent removeintent = IntentManager.getRemoveIntent(notification.appPayload.packageAndroid);
        String displayMessage = notification.appPayload.message;
        NotificationCompat.Builder builder = getNotificationBuilder(context, notification, "")
                .setSmallIcon(R.drawable.ic_shop_24dp)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(notification.Notification_Title)
                .setContentText(displayMessage)
                .setSubText(notification.appPayload.title);
        // Each action button is added only when the payload enables it; otherwise the notification
        // carries just the tap action.
        if (notification.appPayload.installButtonEnabled) {
            builder.addAction(0,
                    notification.appPayload.installMessage,
                    PendingIntent.getActivity(context, 0, installintent, 0));
        }
        if (notification.appPayload.removeButtonEnabled) {
            builder.addAction(0,
                    notification.appPayload.removeMessage,
                    PendingIntent.getActivity(context, 0, removeintent, 0));
        }
        showNotification(context,builder.build(),String.valueOf(notification.sent_date_raw.getTimeInMillis()),R.id.app_notification_id);
    }

    private static void linkNotification(Context context, Notification notification) {
        Intent intent = IntentManager.getInternetBrowserIntent(notification.linkPayload.url);
        NotificationCompat.Builder builder = getNotificationBuilder(context, notification, "")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_link_24dp)
                .setContentTitle(notification.Notification_Title)
                .setContentText(notification.linkPayload.message)
                .setSubText(notification.linkPayload.title);
        // The open-link button appears only when the payload asks for it; tapping the body still
        // goes to the details screen.
        if (notification.linkPayload.open) {
            builder.addAction(0, context.getString(R.string.payload_link_open),
                    PendingIntent.getActivity(context, 0, intent, 0));
        }
        showNotification(context,builder.build(),String.valueOf(notification.sent_date_raw.getTimeInMillis()),R.id.link_notification_id);
    }

    private static void textNotification(Context context, Notification notification) {
        Intent copyIntent = IntentManager.copyTextToClipboard(context, notification.textPayload.message);
        Intent shareIntent = IntentManager.getShareTextWithSubjectIntent(notification.textPayload.title, notification.textPayload.message);
        NotificationCompat.Builder builder = getNotificationBuilder(context, notification, "")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_chat_24dp)
                .setContentTitle(notification.Notification_Title)
                .setContentText(String.format("%s", notification.textPayload.message))
                .setSubText(notification.textPayload.title);
        if (notification.textPayload.share) {
            builder.addAction(0, context.getString(R.string.share_text),
                    PendingIntent.getActivity(context, notification.PK_Notification_Recipient_ID, shareIntent, 0));
        }
        if (notification.textPayload.clipboard) {
            builder.addAction(0, context.getString(R.string.payload_text_copy),
                    PendingIntent.getActivity(context, notification.PK_Notification_Recipient_ID, copyIntent, 0));
        }
        showNotification(context,builder.build(),String.valueOf(notification.sent_date_raw.getTimeInMillis()),R.id.text_notification_id);
    }

    private static void imNotification(final Context context, final Notification notification) {
        // With no icon URL the bundled launcher icon is used and the notification is posted
        // straight away on the calling thread.
        if (notification.Notification_Icon_Url == null || notification.Notification_Icon_Url.equals("")) {
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            showImNotificationWithIcon(context, notification, largeIconBitmap);
        } else {
            // Downloading the sender's icon is network work, so it runs on AsyncTask's background
            // executor and the notification is posted from there.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap image = null;
                    try {
                        URL url = new URL(notification.Notification_Icon_Url);
                        // decodeStream returns null for data it cannot decode, in which case the
                        // notification is built with no large icon.
                        image = BitmapFactory.decodeStream(url.openStream());
                        showImNotificationWithIcon(context, notification, image);
                    }
                    catch (IOException ex) {
                        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                        showImNotificationWithIcon(context, notification, largeIconBitmap);
                    }
                }
            });
        }
    }

    private static void showImNotificationWithIcon(Context context, Notification notification, Bitmap largeIconBitmap){
        // Uses the IM builder so that tapping opens the conversation screen instead of the generic
        // details screen.
        android.app.Notification androidNotification = getImNotificationBuilder(context, notification, "")
                .setLargeIcon(largeIconBitmap)
                .setSmallIcon(R.drawable.ic_chat_24dp)
                .setContentTitle(notification.Notification_Title)
                .setContentText(String.format("%s", notification.imPayload.message))
                .setSubText(notification.imPayload.senderDisplayName)
                .build();
        // The id is the sender's user id. Together with the sent-time tag, each message gets its
        // own entry unless two from the same sender share a sent time.
        showNotification(context,androidNotification,String.valueOf(notification.sent_date_raw.getTimeInMillis()),notification.imPayload.senderUserId);
    }

    private static void pingNotification(Context context, Notification notification) {
        android.app.Notification androidNotification = getNotificationBuilder(context, notification, "")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notifications_none_24dp)
                .setContentTitle("PingNotification")
                .build();
        showNotification(context,androidNotification,String.valueOf(notification.sent_date_raw.getTimeInMillis()),R.id.ping_notification_id);
    }

    /**
     * Pretty-prints JSON with an indent equal to JSON_INDENT's length, four spaces; for example
     * '{"a":1}' becomes '{\n    "a": 1\n}'. Text that is not a JSON object is returned unchanged.
     */
    private static CharSequence getCharSequence(String json) {
        final String JSON_INDENT = "    ";
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.toString(JSON_INDENT.length());
        } catch (JSONException e) {
            return json;
        }
    }

    private static void showNotification(Context context, android.app.Notification notification, String notificationTimeExtra, int notificationId) {
        NotificationManager notificationManager = getNotificationManager(context);
        // The tag and id together identify a notification; posting again with the same pair
        // replaces the earlier one instead of adding another.
        notificationManager.notify(notificationTimeExtra, notificationId, notification);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static NotificationCompat.Builder getNotificationBuilder(Context context, Notification notification, String displayMessage) {
        // The channel id is the notification type id
        return new NotificationCompat.Builder(context, String.format("%s", notification.FK_Notification_Type_ID))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentIntent(NotificationDetailsActivity.createPendingIntent(context, notification))
                .setLocalOnly(true)
                .setDefaults(-1)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setAutoCancel(true);
    }

    private static NotificationCompat.Builder getImNotificationBuilder(Context context, Notification notification, String displayMessage) {
        // The channel id is the notification type id
        return new NotificationCompat.Builder(context, String.format("%s", notification.FK_Notification_Type_ID))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentIntent(UserInstantMessageActivity.createPendingIntent(context, notification))
                .setLocalOnly(true)
                .setDefaults(-1)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setAutoCancel(true);
    }
}
