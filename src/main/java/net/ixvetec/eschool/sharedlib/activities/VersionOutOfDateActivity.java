/*
 * Full-screen stop for an outdated install. The activity runs on the context returned by
 * LocaleHelper.onAttach and keeps that configuration when AppCompat applies its own override. It
 * logs itself through CrashReporting and wires its single button to IntentManager's store-page
 * opener.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;

/**
 * Terminal screen shown by the splash version check when a newer version is required; its button
 * opens the app's store page.
 */
public class VersionOutOfDateActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Only a non-null override is rewritten. Every field is replaced by the base context's
        // configuration and then the saved uiMode is put back, so the override can change only
        // day/night mode. Example: an override carrying night uiMode ends up as the base
        // configuration plus night uiMode.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporting.LogActivity(this);
        setContentView(R.layout.activity_version_out_of_date);

        findViewById(R.id.btn_update_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.openStorePage(VersionOutOfDateActivity.this);
            }
        });
    }
}
