/*
 * Signs the user out on the server and clears the local badge and sticky event state. The work is
 * posted to the main thread, where it builds a POST with the stored token and software id and
 * picks the sign-out endpoint by that id. Every outcome resets the badge and drops sticky EventBus
 * events before the callback runs. Only a reply whose AffectedTokens is 1 counts as success.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SessionManager {
    public static void SignOut(final ResultCallback callback, final Context context) {
        // Posting means SignOut returns before the request is even built, so results reach the
        // caller only through the callback.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any software id other than Erp_Android uses the eschool endpoint.
                final String url = (TokenAttributes.getSoftwareId(context) == Api.software.Erp_Android)? Api.erp_schoolWebsiteApi.SignOut : Api.eschool_schoolWebsiteApi.SignOut;
                Map<String,String> params = new HashMap<>();
                params.put("token",TokenAttributes.getToken(context));
                params.put("softwareId", String.format("%s",TokenAttributes.getSoftwareId(context)));
                VolleyRequest.VolleyCallback signOutCallback = new VolleyRequest.VolleyCallback() {
                    @Override
                    public void onStatusSuccess(JSONObject response) {
                        // optInt gives 0 when the field is missing, so a success status without it
                        // goes to onError, after the same cleanup.
                        if(response.optInt("AffectedTokens") == 1) {
                            AppBadgeManager.ResetBadgeNumber(context);
                            EventBus.getDefault().removeAllStickyEvents();
                            callback.onSuccess();
                        }
                        else {
                            AppBadgeManager.ResetBadgeNumber(context);
                            EventBus.getDefault().removeAllStickyEvents();
                            callback.onError(response);
                        }
                    }
                    @Override
                    public void onStatusFail(JSONObject errorResponse) {
                        AppBadgeManager.ResetBadgeNumber(context);
                        EventBus.getDefault().removeAllStickyEvents();
                        callback.onError(errorResponse);
                    }
                };
                VolleyRequest.getJsonResponse(signOutCallback,Request.Method.POST,url,params,context,false,null);
            }
        });
    }

    public interface ResultCallback {
        void onSuccess();
        void onError(JSONObject error);
    }
}
