/*
 * Asks the server for the newest release of a given software id and reports one of four outcomes
 * through ResultCallback. The request is built and sent on the main thread, to an endpoint chosen
 * by software id, with the current language. The reply's SoftwareVersion object decides the
 * outcome: maintenance first, then a newer version code, otherwise passed. An unreadable reply and
 * a failed request both end in onError.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.models.SoftwareVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionManager {

    /**
     * Compares the server's latest version of the software with the running one. The request is
     * posted to the main thread, so callers may verify from any thread; the callback runs there
     * too.
     */
    public static void VerifyLatestVersion(final ResultCallback callback, final int softwareId, final int versionCode, final Context context) {
        // A new main-looper handler is made per call. The post runs after the current main-thread
        // work, even when the caller is already on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // No token may exist yet, so the context comes from the software id.
                final String url = (softwareId == Api.software.Erp_Android) ? Api.erp_schoolWebsiteApi.GetLatestSoftwareVersionDetails : Api.eschool_schoolWebsiteApi.GetLatestSoftwareVersionDetails;
                Map<String, String> params = new HashMap<>();
                // The id is sent as text, together with the app's current language.
                params.put("softwareId", String.format("%s", softwareId));
                params.put("lang", LocaleHelper.getLanguage(context));

                VolleyRequest.VolleyCallback versionCallback = new VolleyRequest.VolleyCallback() {
                    @Override
                    public void onStatusSuccess(JSONObject result) {
                        SoftwareVersion latestVersion;
                        try {
                            latestVersion = new SoftwareVersion(result.getJSONObject("SoftwareVersion"));
                        } catch (JSONException err) {
                            // The whole reply goes to onError when its SoftwareVersion object is
                            // missing or unreadable, and the return skips the comparison below.
                            callback.onError(result);
                            return;
                        }

                        // Maintenance takes priority over an outdated version. Example: running 11
                        // with server 12 gives out of date, while running 12 or 13 with server 12
                        // passes, since only a strictly greater server code fails.
                        if (latestVersion.Is_Under_Maintenance) {
                            callback.onUnderMaintenance();
                        } else if (latestVersion.GetVersionCode() > versionCode) {
                            callback.onVersionOutOfDate();
                        } else {
                            callback.onVerificationPassed();
                        }
                    }

                    @Override
                    public void onStatusFail(JSONObject error) {
                        callback.onError(error);
                    }
                };
                VolleyRequest.getJsonResponse(versionCallback, Request.Method.POST, url, params, context, false, null);
            }
        });
    }

    /**
     * Each response path calls exactly one of these, on the main thread.
     */
    public interface ResultCallback {
        void onVerificationPassed();
        void onUnderMaintenance();
        void onVersionOutOfDate();
        void onError(JSONObject response);
    }
}
