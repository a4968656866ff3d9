package net.ixvetec.eschool.sharedlib.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Turns the Status of a failed response into feedback. Network (-500) and parse (-501) failures
 * were already shown by VolleyRequest.getJsonResponse.
 */
public class ErrorHandler {

    // The server's answer when the session token is unknown or expired.
    private static final int STATUS_TOKEN_EXPIRED = -2;

    private Context context;
    private Activity activity;

    public ErrorHandler(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void HandleError(int status) {
        if (status == -1) {
            Alerts.ErrorLoadingData(context, null);
        } else if (status == STATUS_TOKEN_EXPIRED) {
            logOut(context, activity);
        }
    }

    /**
     * The library cannot open an app's login screen, so it only drops the session (keeping the FCM
     * token) and closes the screen; apps override this to show their login.
     */
    public void logOut(Context context, Activity activity) {
        String fcmToken = TokenAttributes.getFcmToken(context);
        TokenAttributes.Clear(context);
        TokenAttributes.setFcmToken(context, fcmToken);
        Alerts.WarningTokenExpired(context, null);
        if (activity != null) {
            activity.finish();
        }
    }
}
