/*
 * Copies a server token-attribute reply into the default preferences, then asks Firebase for the
 * device's messaging token. Once that token arrives it is stored locally and sent to the server.
 * The boolean result covers only the synchronous preference commit, not the Firebase step, which
 * finishes later.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Iterator;

import net.ixvetec.eschool.sharedlib.models.Token;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenAttributesManager {

    /**
     * Expects a "Token" string and an attributes object under Token.AttributesKey. A missing Token
     * is stored as "", because optString returns that.
     */
    public static boolean Save(final JSONObject response, final Context context, final String softwareVersion) {

        String token = response.optString("Token");
        final JSONObject attributes = response.optJSONObject(Token.AttributesKey);
        SharedPreferences.Editor editor = TokenAttributes.TokenAttributeSharedPreferences(context).edit();

        attributes.optString(Token.Attributes.fcmToken, "0");

        Iterator<String> keys = attributes.keys();

        while (keys.hasNext()) {
            String key = keys.next();

            // We add the fcmToken manually later after getting it from firebase
            if (!key.equals(Token.Attributes.fcmToken)) {

                try {
                    Object value = attributes.get(key);
                    // Only Integer values, strings and the role array are written. Booleans,
                    // doubles, nested objects and any other arrays are left out.
                    if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    }
                    else if (value instanceof String) {
                        //Insert a string as an integer if possible, or as string if not
                        try {
                            // Numeric strings are stored as ints so the int getters can read them.
                            // For example "42" is stored as 42, while "4.2" or "abc" fail parsing
                            // and are kept as strings.
                            editor.putInt(key, Integer.parseInt((String) value));
                        } catch(NumberFormatException err) {
                            editor.putString(key, (String) value);
                        }
                    }
                    else if (value instanceof JSONArray) {
                        // From arrays only the role list is kept, saved as JSON text that
                        // TokenAttributes parses back into roles.
                        if (key.equals(Token.Attributes.userRoles)) {
                            editor.putString(key, value.toString());
                        }
                    }
                } catch (JSONException err) {
                    // A failed read of one key shows an alert, but the loop carries on with the
                    // other keys.
                    Alerts.ErrorSavingPreferences(context, null);
                }
            }
        }

        if(softwareVersion != null) {
           TokenAttributes.updateDatabaseSoftwareVersion(softwareVersion);
        }

        editor.putString(Token.TokenKey, token);
        // commit blocks until the write finishes and reports success, and that result is what Save
        // returns.
        boolean savedToSharedPreferences = editor.commit();

        // Save new FCM token received
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed Firebase task or any exception is dropped silently, so the
                        // stored FCM token keeps its previous value.
                        if (task.isSuccessful()) {
                            try {
                                String fcmToken = task.getResult().getToken();
                                TokenAttributes.setFcmToken(context, fcmToken);
                                TokenAttributes.updateDatabaseFcmToken(fcmToken);
                            } catch(Exception error) {}
                        }
                    }
                });

        return savedToSharedPreferences;
    }
}
