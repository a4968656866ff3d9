package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.util.Patterns;

public class Validation {

    /**
     * An empty value passes only when it is not required.
     */
    public static boolean isEmailAddress(String value, boolean required, Context context) {
        if (value.isEmpty()) {
            return !required;
        }
        return Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }
}
