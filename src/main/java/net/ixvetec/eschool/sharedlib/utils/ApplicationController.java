package net.ixvetec.eschool.sharedlib.utils;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Token;

/**
 * Application singleton: holds the one Volley queue, carries the session token cookie and does the
 * one-time setup (Firebase, notification channels, the instantiatesDB hook).
 */
public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class.getSimpleName();

    private static ApplicationController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Without google-services processing, Firebase is set up from the app's own strings.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setApiKey(getString(R.string.google_api_key))
                    .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                    .setProjectId(getString(R.string.project_id))
                    .build();
            FirebaseApp.initializeApp(this, options);
        }

        createNotificationChannels();
        instantiatesDB();
    }

    public static synchronized ApplicationController getInstance() {
        return mInstance;
    }

    /**
     * Hook for apps that keep a local database; the base has none.
     */
    public void instantiatesDB() {
    }

    /**
     * The builders use the notification type id as the channel id, so each shown type gets a
     * channel; "7" (instant messages) is made by NotificationsManager.
     */
    private void createNotificationChannels() {
        NotificationsManager.createMainNotificationChannel(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String[] ids = {"1", "2", "3", "4", "1000"};
            int[] names = {R.string.ping_not_chan_title, R.string.text_not_chan_title, R.string.link_not_chan_title,
                    R.string.app_not_chan_title, R.string.appointment_not_chan_title};
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            for (int i = 0; i < ids.length; i++) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel(ids[i], getString(names[i]), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Every call is a POST, so a timed out request is not sent again.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setRetryPolicy(new DefaultRetryPolicy(Api.ENVIRONMENT_SOCKET_TIMEOUT_MS(), 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    /**
     * Sends the stored session token as the "token" cookie; nothing is added when none is stored.
     */
    public void addTokenCookie(Map<String, String> headers) {
        String token = TokenAttributes.getToken(this);
        if (!token.isEmpty()) {
            headers.put("Cookie", Token.TokenKey + "=" + token);
        }
    }

    /**
     * Stores a token the server renewed through "Set-Cookie: token=...". Runs on a Volley worker
     * thread.
     */
    public void checkTokenCookie(Map<String, String> headers) {
        String cookie = headers.get("Set-Cookie");
        if (cookie != null && cookie.startsWith(Token.TokenKey + "=")) {
            String token = cookie.substring(Token.TokenKey.length() + 1).split(";")[0];
            if (!token.isEmpty()) {
                TokenAttributes.TokenAttributeSharedPreferences(this).edit().putString(Token.TokenKey, token).apply();
            }
        }
    }
}
