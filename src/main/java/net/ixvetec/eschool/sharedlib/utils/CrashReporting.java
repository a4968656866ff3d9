package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.util.Log;

/**
 * No crash reporting service is used: the screen being opened is written to the log.
 */
public class CrashReporting {

    public static void LogActivity(Context context) {
        // Fragments pass getContext(), which may be null.
        Log.i("CrashReporting", context == null ? "null" : context.getClass().getSimpleName());
    }
}
