/*
 * onCreate wires four settings rows to click handlers and fills in the version line. Three rows
 * hand off to IntentManager to open other screens, and the language row calls Util.setLocal. Each
 * screen start and stop refreshes the badge count, and the layout is inflated under the locale set
 * up in attachBaseContext.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.Util;

/**
 * App settings from the main menu: account info, password change, active devices, language switch,
 * and the build version (extra "Build_Version") with the server build mode.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous click listeners can pass it on.
     */
    private Context context;

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on both start and stop.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is the one LocaleHelper.onAttach returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps the base context's configuration but restores the override's uiMode.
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
        context = this;
        CrashReporting.LogActivity(this);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.lbl_action_settings));

        findViewById(R.id.settings_account_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation lives in IntentManager, and this screen only forwards its context.
                IntentManager.accountInfo(context);
            }
        });

        findViewById(R.id.settings_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password change flow through IntentManager.
                IntentManager.changePassword(context);
            }
        });

        findViewById(R.id.settings_active_devices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of the user's active devices through IntentManager.
                IntentManager.activeUserDevices(context);
            }
        });

        findViewById(R.id.settings_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same switch as the login screen's language link.
                Util.setLocal(Util.getReverseLanguage(), context, getBaseContext(), true);
            }
        });

        TextView tvVersion = findViewById(R.id.settings_version);
        // Joins the label, the Build_Version extra and the server build mode name in parentheses.
        // An absent extra prints as the text null.
        tvVersion.setText(String.format("%s %s (%s)",
                getResources().getString(R.string.settings_version),
                getIntent().getStringExtra("Build_Version"),
                Api.GetBuildModeName()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
