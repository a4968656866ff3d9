package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import net.ixvetec.eschool.sharedlib.R;

public class EditTextValidation {

    /**
     * Checks the field's trimmed text against the rule ("number-phone", "email" or
     * "text-general") and sets an error on the field when it fails. Unknown rules pass.
     */
    public static boolean isValid(String rule, EditText editText, Context context) {
        String text = editText.getText().toString().trim();
        boolean valid;
        int errorId;

        switch (rule) {
            case "number-phone":
                valid = Patterns.PHONE.matcher(text).matches();
                errorId = R.string.validation_phone;
                break;
            case "email":
                valid = Validation.isEmailAddress(text, true, context);
                errorId = R.string.validation_email;
                break;
            case "text-general":
                valid = !text.isEmpty();
                errorId = R.string.validation_required;
                break;
            default:
                return true;
        }

        if (!valid) {
            editText.setError(context.getResources().getString(errorId));
        }
        return valid;
    }
}
