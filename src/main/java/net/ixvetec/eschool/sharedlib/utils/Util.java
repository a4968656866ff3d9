package net.ixvetec.eschool.sharedlib.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public class Util {

    /**
     * The focused view may be null, then there is no keyboard to hide.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Stores the UI language and applies it to Locale.getDefault(), to both contexts and to the
     * application, whose configuration the next screens start from. With restart the current
     * screen is recreated, so it is inflated again in the new language.
     */
    public static void setLocal(String language, Context context, Context baseContext, boolean restart) {
        DeviceSettings.setUiLanguage(context, language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateConfiguration(context, locale);
        updateConfiguration(baseContext, locale);
        updateConfiguration(context.getApplicationContext(), locale);

        if (restart) {
            Activity activity = getActivity(context);
            if (activity != null) {
                activity.recreate();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateConfiguration(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * "ar" while the current language is English, otherwise "en".
     */
    public static String getReverseLanguage() {
        return getLang().equals("en") ? "ar" : "en";
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * A random id kept in preferences; the real MAC address is not readable on current Android.
     */
    public static String GetDeviceMacAddress(Context context) {
        return Uuid.get(context);
    }

    /**
     * The activity the context belongs to, or null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Alerts.InfoMessagesCopied(context, null);
    }
}
