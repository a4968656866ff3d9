/*
 * Handles incoming push messages after the base service has run. The data payload is turned into a
 * JSON object and wrapped in a Notification, which is shown through NotificationsManager. It is
 * then announced on EventBus according to its type, and the app badge is updated. Messages with an
 * empty data payload are only logged.
 */
package net.ixvetec.eschool.rbs_erp.messaging;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import net.ixvetec.eschool.sharedlib.events.EventNotificationUpdateInstantMessageCount;
import net.ixvetec.eschool.sharedlib.events.EventRefreshNotifications;
import net.ixvetec.eschool.sharedlib.events.EventRefreshNotificationsCount;
import net.ixvetec.eschool.sharedlib.models.Notification;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.NotificationsManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMessagingService extends net.ixvetec.eschool.sharedlib.messaging.MainMessagingService {

    private static final String TAG = "FCMMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "FROM: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Set<Map.Entry<String, String>> set = remoteMessage.getData().entrySet();

            // Values that parse as JSON objects are nested, the rest are kept as plain strings
            JSONObject alertObj = new JSONObject();
            for (Map.Entry<String, String> entry : set) {
                try {
                    // Example: a value of {"id":5} is stored as a nested object, while hello or a
                    // JSON array such as [1,2] fails to parse as an object and is stored as the
                    // plain string.
                    JSONObject subObj = new JSONObject(entry.getValue());
                    alertObj.put(entry.getKey(), subObj);
                }catch (JSONException ex) {
                    try {
                        alertObj.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            Notification notification = new Notification(alertObj);

            NotificationsManager.showNotification(this,
                    notification);

            // Instant messages only post a count update, which makes a started ErpWallFragment
            // reload its root menu; every other type refreshes the notification list and count
            // instead.
            if(notification.FK_Notification_Type_ID == Notification.Types.IM.id ) {
                EventBus.getDefault().post(new EventNotificationUpdateInstantMessageCount(true));
            } else {
                EventBus.getDefault().post(new EventRefreshNotifications(notification));
                EventBus.getDefault().post(new EventRefreshNotificationsCount(null));
            }

            // Runs for every message with data, whatever its type.
            AppBadgeManager.UpdateBadgeNumberUnreadCount(getApplicationContext());
        }
        else
        {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
        }

    }
}
