/*
 * Schedules a one-shot wake-up broadcast at an appointment's time, choosing the broadcast's target
 * class from the notification link.
 */
package net.ixvetec.eschool.rbs_erp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import net.ixvetec.eschool.sharedlib.models.Notification;

import org.json.JSONObject;

public class Alarm {

    public static void SetAlarm(Context context, Calendar appointmentCalendar, JSONObject appointment, String notificationIntent)
    {
        // Reads the time from a clone, so the caller's calendar is left unchanged.
        final long appointmentDateTime = ((Calendar)appointmentCalendar.clone()).getTimeInMillis();

        Log.d("time", appointmentDateTime + " ");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = Alarm.switchIntent(context,notificationIntent);
        // Every call uses request code 1 with FLAG_UPDATE_CURRENT, so scheduling again for the
        // same target class reuses one PendingIntent and the new time replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, appointmentDateTime, pendingIntent);

    }


    public static Intent switchIntent(Context context, String notificationIntent){
        Intent intent;

        // Only this exact link picks AppointmentNotificationReceiver; any other link falls to the
        // else branch.
        if(notificationIntent.equals("/android/eschool/parent/appointments"))
        {
            intent = new Intent(context, AppointmentNotificationReceiver.class);
        } else {
            intent = new Intent(context, Notification.class);
        }

        return intent;
    }
}
