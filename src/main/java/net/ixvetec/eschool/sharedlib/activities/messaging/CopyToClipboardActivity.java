package net.ixvetec.eschool.sharedlib.activities.messaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.ixvetec.eschool.sharedlib.utils.Util;

/**
 * No-UI target of a notification's "copy" action: copies Intent.EXTRA_TEXT to the clipboard and
 * finishes at once.
 */
public class CopyToClipboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.copyToClipboard(this, getIntent().getStringExtra(Intent.EXTRA_TEXT));
        finish();
    }
}
