/*
 * Shows the splash screen with the app version for about a second, then checks the app version
 * with the server and routes the user. A background thread waits in 100 ms steps up to
 * _splashTime, then runs the version check. If the check passes, launchApp opens the login screen
 * when no token is stored and the validation screen otherwise; maintenance or out-of-date results
 * finish the splash and open the matching notice. onCreate also creates the main notification
 * channel and clears the cache, and onStart reapplies the saved UI language.
 */
package net.ixvetec.eschool.rbs_erp.activities.Shared;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.ixvetec.eschool.rbs_erp.BuildConfig;
import net.ixvetec.eschool.rbs_erp.R;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppVersionManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.DeviceSettings;
import net.ixvetec.eschool.sharedlib.utils.FileUtil;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.NotificationsManager;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.Util;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Gates the wait loop below; while true, each 100 ms sleep counts toward _splashTime.
     */
    protected boolean _active = true;
    protected int _splashTime = 1000; // time to display the splash screen in ms(milliseconds)
    private Context context;

    //sets local language to base context
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the saved UI language each time the activity starts, not just on creation.
        Util.setLocal(DeviceSettings.getUiLanguage(getApplicationContext()),getApplicationContext(),getBaseContext(),false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        CrashReporting.LogActivity(this);

        //Set activity layout
        setContentView(R.layout.splashscreen);
        TextView appVersion = findViewById(R.id.app_version);

        //set initial UI
        appVersion.setText(BuildConfig.VERSION_NAME);




        //Create main notification channel
        NotificationsManager.createMainNotificationChannel(context);

        // thread for displaying the SplashScreen
        Thread splashTimer = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // With _splashTime 1000 the loop sleeps 10 times at 100 ms before exiting; it
                    // also exits early if _active becomes false.
                    while(_active && (waited < _splashTime)) {
                        sleep(100);
                        if(_active) {
                            waited += 100;
                        }
                    }

                } catch(Exception e) {

                } finally {
                    //Verify latest version then proceed with application
                    AppVersionManager.VerifyLatestVersion(new AppVersionManager.ResultCallback() {
                        @Override
                        public void onVerificationPassed() {
                            SplashActivity.this.launchApp();
                        }

                        @Override
                        public void onUnderMaintenance() {

                            // The splash is finished before the maintenance notice opens, so back
                            // does not return to it.
                            SplashActivity.this.finish();
                            IntentManager.VersionUnderMaintenance(context, Api.software.Erp_Android);

                        }

                        @Override
                        public void onVersionOutOfDate() {
                            SplashActivity.this.finish();
                            IntentManager.VersionOutOfDate(context, Api.software.Erp_Android);
                        }

                        // On a verification error the user is told and stays on the splash
                        // screen.
                        @Override
                        public void onError(JSONObject response) {
                            // No navigation happens here, so the splash stays on screen behind the
                            // error dialog.
                            Alerts.ErrorDialogFromResponse(context, response);
                        }
                    }, Api.software.Erp_Android, 1002200, context);

                }


            }
        };
        // Starts the wait off the main thread, so the cache cleanup below runs while the timer is
        // counting.
        splashTimer.start();

        //cleanup cache dir
        FileUtil.deleteCache(context);

    }


    private void launchApp() {

        //Launch the right page
        switch (TokenAttributes.getToken(getApplicationContext())){
            case "":
                //User was not signed in, return user to login page
                Intent intent = new Intent(this, LoginActivity.class);
                // Passes a mode extra of "none" to the login screen.
                intent.putExtra("mode","none");
                startActivity(intent);
                finish();
                break;

            default:
                //Open the ReLogin Activity to re-present token to user
                Intent validationIntent = new Intent(getApplicationContext(), LoginValidationActivity.class);
                this.startActivity(validationIntent);
                // Both branches finish the splash so it is removed from the back stack.
                finish();
                break;
        }


    }

}
