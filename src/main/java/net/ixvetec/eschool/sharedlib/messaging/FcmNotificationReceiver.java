package net.ixvetec.eschool.sharedlib.messaging;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class FcmNotificationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The intent is re-targeted at the app's own messaging service (the one registered for
        // MESSAGING_EVENT) before being handed to startWakefulService.
        ComponentName comp = new ComponentName(context.getPackageName(), context.getPackageManager()
                .resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0).serviceInfo.name);

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Marks the broadcast as handled for any ordered-broadcast sender that reads the result
        // code.
        setResultCode(Activity.RESULT_OK);
    }
}
