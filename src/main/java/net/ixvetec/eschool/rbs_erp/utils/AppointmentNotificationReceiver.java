/*
 * Broadcast receiver that Alarm targets for the appointments link; its onReceive takes no action.
 */
package net.ixvetec.eschool.rbs_erp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppointmentNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
