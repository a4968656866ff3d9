/*
 * Gives the device a random UUID that is created once and kept in the default preferences. Later
 * calls return the stored value unless it is missing or empty.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

final class Uuid {
    private static final String KEY = "uuid";

    static String get (Context context) {

        // We're writing to the default preferences.
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

    if (preferences.contains(KEY)) {
      String storedValue = preferences.getString(KEY, null);
      if (!TextUtils.isEmpty(storedValue)) {
        return storedValue;
      }
    }

    // Generate and store a new uuid.
    String uuid = UUID.randomUUID().toString();
    // apply writes in the background, so the new value is returned before it reaches disk.
    preferences.edit().putString(KEY, uuid).apply();
    return uuid;
  }
}
