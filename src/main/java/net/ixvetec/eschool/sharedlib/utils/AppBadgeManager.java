package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Keeps the launcher badge number, the user's unread total. No badge library is used, so the number
 * is only stored. Runs from services and screen start/stop: background requests only, no UI.
 */
public class AppBadgeManager {

    private static final String BADGE_PREFERENCES = "app_badge";
    private static final String BADGE_NUMBER = "badge_number";

    public static void UpdateBadgeNumberUnreadCount(final Context context) {
        final String url = TokenAttributes.isErp(context) ? Api.erp_schoolWebsiteApi.GetUserTotalNotificationsUnreadCount : Api.eschool_schoolWebsiteApi.GetUserTotalNotificationsUnreadCount;

        VolleyRequest.VolleyCallback countCallback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {
                SetBadgeNumber(context, result.optInt("UnreadCount"));
            }

            @Override
            public void onStatusFail(JSONObject error) {
            }
        };
        VolleyRequest.backgroundRequest(countCallback, Request.Method.POST, url, new HashMap<String, String>());
    }

    public static void ResetBadgeNumber(Context context) {
        SetBadgeNumber(context, 0);
    }

    private static void SetBadgeNumber(Context context, int number) {
        context.getApplicationContext().getSharedPreferences(BADGE_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putInt(BADGE_NUMBER, number).apply();
    }
}
