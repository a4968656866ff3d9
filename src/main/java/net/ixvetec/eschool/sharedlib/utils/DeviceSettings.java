package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Per-device settings, in their own preferences file: TokenAttributes.Clear wipes the default file
 * at every logout, and token attributes are written there by name.
 */
public class DeviceSettings {

    private static final String PREFERENCES = "device_settings";
    private static final String REMEMBER_ME = "remember_me";
    private static final String UI_LANGUAGE = "ui_language";
    private static final String RECENT_MESSAGES_VIEW_TYPE = "recent_messages_view_type";

    // The base context given to attachBaseContext has no application context yet, so it is used
    // directly.
    private static SharedPreferences DeviceSettingsSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getRememberMe(Context context) {
        return DeviceSettingsSharedPreferences(context).getBoolean(REMEMBER_ME, false);
    }

    public static void setRememberMe(Context context, boolean rememberMe) {
        DeviceSettingsSharedPreferences(context).edit().putBoolean(REMEMBER_ME, rememberMe).apply();
    }

    /**
     * The UI language code ("en", "ar"); the device language until one is chosen.
     */
    public static String getUiLanguage(Context context) {
        return DeviceSettingsSharedPreferences(context).getString(UI_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setUiLanguage(Context context, String language) {
        DeviceSettingsSharedPreferences(context).edit().putString(UI_LANGUAGE, language).apply();
    }

    /**
     * "normal" or "grouped".
     */
    public static String getRecentMessagesViewType(Context context) {
        return DeviceSettingsSharedPreferences(context).getString(RECENT_MESSAGES_VIEW_TYPE, "normal");
    }

    public static void setRecentMessagesViewType(Context context, String viewType) {
        DeviceSettingsSharedPreferences(context).edit().putString(RECENT_MESSAGES_VIEW_TYPE, viewType).apply();
    }
}
