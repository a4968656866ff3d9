package net.ixvetec.eschool.sharedlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.ixvetec.eschool.sharedlib.R;

public class ShareManager {

    /**
     * Note the order: the text comes before its title, which is sent as the subject.
     */
    public static void shareTextWithTitle(Context context, String text, String title) {
        Intent chooser = Intent.createChooser(IntentManager.getShareTextWithSubjectIntent(title, text),
                context.getResources().getString(R.string.share));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
