/*
 * Shared error handler whose logout goes through this app's TokenAttributesManager, clearing
 * stored tokens and returning to this app's login screen.
 */
package net.ixvetec.eschool.rbs_erp.utils;

import android.app.Activity;
import android.content.Context;

public class ErrorHandler extends net.ixvetec.eschool.sharedlib.utils.ErrorHandler {
    public ErrorHandler(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    public void logOut(Context context, Activity activity) {
        TokenAttributesManager.ClearTokenAttributesAndLogOut_Activity(context, activity);
    }
}
