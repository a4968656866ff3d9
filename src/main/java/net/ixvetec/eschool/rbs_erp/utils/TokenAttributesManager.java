/*
 * Logs the user out: stored token attributes are wiped except the FCM token, a logout alert is
 * shown, and the login screen opens in mode none.
 */
package net.ixvetec.eschool.rbs_erp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.ixvetec.eschool.rbs_erp.activities.Shared.LoginActivity;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

public class TokenAttributesManager extends net.ixvetec.eschool.sharedlib.utils.TokenAttributesManager {
    public static void ClearTokenAttributesAndLogOut_Activity(Context context, Activity activity){

        // Keep the FCM token across logout
        String uniqueToken = TokenAttributes.getFcmToken(context);
        TokenAttributes.Clear(context);
        // Clear also wipes the FCM token, so it is read first and written back here.
        TokenAttributes.setFcmToken(context, uniqueToken);
        Alerts.SuccessLogout(context, null);
        Intent activityIntent = new Intent(activity, LoginActivity.class);
        activityIntent.putExtra("mode", "none");
        context.startActivity(activityIntent);

        // Only an Activity context is finished; the activity argument is used just as the intent's
        // source.
        if(context instanceof  Activity) {
            ((Activity)context).finish();
        }
    }
}
