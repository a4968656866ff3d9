package net.ixvetec.eschool.sharedlib.models.NotificationsModels;

import org.json.JSONObject;

/**
 * Payload of a ping notification. A ping carries nothing that the app shows (its system
 * notification has a fixed title), so the payload keeps no fields.
 */
public class PingNotification {

    public PingNotification(JSONObject object) {
    }
}
