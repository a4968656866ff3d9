package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the stored UI language (kept by DeviceSettings) to contexts and to Locale.getDefault(),
 * which most code reads for the "lang" parameter.
 */
public class LocaleHelper {

    /**
     * For attachBaseContext: returns the base context in the stored language.
     */
    public static Context onAttach(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static String getLanguage(Context context) {
        return DeviceSettings.getUiLanguage(context);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
