/*
 * Re-checks a stored session and, once it is confirmed, lets the user into the employee main
 * screen. On creation it shows a token-validation area and posts to the token-attributes endpoint.
 * On success it saves the returned attributes, then either enters directly when remember-me is on
 * or fades to a fingerprint area; on failure it clears the attributes and logs out. From the
 * fingerprint area the user can unlock with the sensor through the fingerprint helper, or reveal a
 * password field whose value is posted for validation. Every successful path ends in login(),
 * while the different-account button posts a sign-out instead.
 */
package net.ixvetec.eschool.rbs_erp.activities.Shared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.volley.Request;
import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.ixvetec.eschool.rbs_erp.BuildConfig;
import net.ixvetec.eschool.rbs_erp.R;
import net.ixvetec.eschool.rbs_erp.utils.TokenAttributesManager;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.DeviceSettings;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements FahListener so the helper built in onCreate reports its results back to
 * onFingerprintStatus and onFingerprintListening on this same object.
 */
public class LoginValidationActivity extends AppCompatActivity implements FahListener {


    private Context context;
    /**
     * Each endpoint is read from the shared Api constants when the activity is constructed and is
     * used by exactly one request method below.
     */
    private String getTokenAttributesUrl = net.ixvetec.eschool.sharedlib.utils.Api.erp_schoolWebsiteApi.GetTokenAttributes;
    private String validatePasswordUrl = net.ixvetec.eschool.sharedlib.utils.Api.erp_schoolWebsiteApi.ValidatePassword;
    private String SignOutUrl = net.ixvetec.eschool.sharedlib.utils.Api.erp_schoolWebsiteApi.SignOut;
    private TextView tvFingerprint, tvUserName;
    private ImageView ivFingerprintIcon;
    private LinearLayout llAreaFingerPrintAuth, llAreaTokenValidation, llAreaPasswordValidation;
    private EditText edtPassword;
    private CoordinatorLayout clRootLayout;
    /**
     * Stays null when the builder throws, which is why every lifecycle hook and the status
     * callback check it before use.
     */
    private FingerprintAuthHelper mFAH;
    /**
     * Assigned only in the branch where the sensor is usable, so they keep the int default of 0
     * otherwise.
     */
    private int mFpColorNormal, mFpColorError, mFpColorSuccess;
    private Button btnAuthUsingPass, btnLogin;
    /**
     * Format string filled by getPrettyTime with whole minutes and leftover seconds; like the
     * colours, it is set only when the sensor is usable.
     */
    private String mFingerprintRetryStr;

    //sets local language to base context
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // A null override is passed straight to super; otherwise the base context's configuration,
        // which carries the locale chosen in attachBaseContext, replaces the override except for
        // its uiMode, which is put back.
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
        // Kept as a field so the anonymous click listeners and network callbacks can reach the
        // activity without qualifying this.
        context = this;
        CrashReporting.LogActivity(this);

        setContentView(R.layout.activity_finger_print);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        clRootLayout = findViewById(R.id.activity_fingerprint_root_layout);
        ivFingerprintIcon = findViewById(R.id.iv_fingerprint);
        tvFingerprint = findViewById(R.id.tv_fingerprintText);
        tvUserName = findViewById(R.id.tv_userName);
        llAreaFingerPrintAuth = findViewById(R.id.area_finger_print_validation);
        llAreaTokenValidation = findViewById(R.id.area_token_validation);
        llAreaPasswordValidation = findViewById(R.id.area_password_validation);
        edtPassword = findViewById(R.id.txt_password);
        Button btnLoginDifferentAccount = findViewById(R.id.btn_login_different_account);
        btnAuthUsingPass = findViewById(R.id.btn_auth_using_password);
        btnLogin = findViewById(R.id.btn_login);



        try {
            // Try timeout is 1000 * 90 ms, that is 90 seconds, and the key is named after
            // LoginActivity; any exception from building or querying the helper drops to the catch
            // below and hides the sensor UI.
            mFAH = new FingerprintAuthHelper.Builder(this, this)
                    .setTryTimeOut(1000 * 90)
                    .setKeyName(LoginActivity.class.getSimpleName())
                    .setLoggingEnable(true)
                    .build();


            // The sensor prompt and icon appear only when the hardware is enabled and the user can
            // listen; in every other case, including an exception, both are hidden.
            if (mFAH.isHardwareEnable() && mFAH.canListenByUser()) {
                ivFingerprintIcon.setVisibility(View.VISIBLE);
                tvFingerprint.setText(getString(R.string.touch_sensor));
                tvFingerprint.setVisibility(View.VISIBLE);
                mFpColorError = ContextCompat.getColor(this, android.R.color.holo_red_dark);
                mFpColorNormal = ContextCompat.getColor(this, R.color.colorPrimary);
                mFpColorSuccess = ContextCompat.getColor(this, android.R.color.holo_green_dark);
                mFingerprintRetryStr = getString(R.string.fingerprintTryIn);
            } else {
                ivFingerprintIcon.setVisibility(View.GONE);
                tvFingerprint.setVisibility(View.GONE);
                tvFingerprint.setText(getString(R.string.notSupport));
            }
        } catch (Exception ex) {
            ivFingerprintIcon.setVisibility(View.GONE);
            tvFingerprint.setVisibility(View.GONE);
            tvFingerprint.setText(getString(R.string.notSupport));
        }



        // Reveals the password area and hides this button; nothing in the activity shows the
        // button again.
        btnAuthUsingPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnAuthUsingPass.setVisibility(View.GONE);
                llAreaPasswordValidation.setVisibility(View.VISIBLE);
            }
        });

        btnLoginDifferentAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // context is this activity, so the cast always holds.
                signOut(context, (Activity) context);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ValidatePassword();
            }
        });

        // Keeps the login button enabled only while the field has text, and clears any shown error
        // as soon as text is typed.
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.length() > 0) {
                    edtPassword.setError(null);
                    btnLogin.setEnabled(true);
                } else if (charSequence.length() == 0) {
                    btnLogin.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Runs last because its callbacks touch views that must already be bound above.
        ReLogin((Activity) context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Listening restarts on each resume and is stopped in onStop, so the sensor is only
        // listened to between those two points.
        if (mFAH != null) {
            mFAH.startListening();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mFAH != null) {
            mFAH.stopListening();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mFAH != null) {
            mFAH.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mFAH != null) {
            // Forwards the bundle so the helper can keep its own state across recreation, mirrored
            // by onRestoreInstanceState.
            mFAH.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (mFAH != null) {
            mFAH.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onFingerprintStatus(boolean succeed, int moduleCode, CharSequence moduleMsg) {
        // On success the icon turns green and, after 500 ms on a Handler bound to the calling
        // thread's looper, goToSecondActivity runs login().
        if (succeed) {
            DrawableCompat.setTint(ivFingerprintIcon.getDrawable(), mFpColorSuccess);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToSecondActivity();
                }
            }, 500);
        } else if (mFAH != null) {
            // error codes reported by the fingerprint helper
            switch (moduleCode) {
                // Code 208 flashes the icon red for 500 ms and then restores the normal colour;
                // code -102 shows the helper's own message; any other code changes nothing.
                case 208:
                    DrawableCompat.setTint(ivFingerprintIcon.getDrawable(), mFpColorError);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DrawableCompat.setTint(ivFingerprintIcon.getDrawable(), mFpColorNormal);
                        }
                    }, 500);
                    break;
                case -102:
                    tvFingerprint.setText(moduleMsg);
                    break;
            }
        }
    }

    @Override
    public void onFingerprintListening(boolean listening, long timeMillis) {
        // Listening resets the icon and text to the normal colour and the touch prompt; not
        // listening turns both red.
        if (listening) {
            setFingerprintListening();
        } else {
            setFingerprintNotListening();
        }

        // A positive time is a wait before the next try, shown in red as a countdown from the
        // retry format string.
        if (timeMillis > 0) {
            tvFingerprint.setTextColor(mFpColorError);
            tvFingerprint.setText(getPrettyTime(mFingerprintRetryStr, timeMillis));
        }
    }

    private void setFingerprintListening() {
        DrawableCompat.setTint(ivFingerprintIcon.getDrawable(), mFpColorNormal);
        tvFingerprint.setTextColor(mFpColorNormal);
        tvFingerprint.setText(getString(R.string.touch_sensor));
    }

    private void setFingerprintNotListening() {
        tvFingerprint.setTextColor(mFpColorError);
        DrawableCompat.setTint(ivFingerprintIcon.getDrawable(), mFpColorError);
    }

    /**
     * Thin wrapper so the fingerprint success path uses the same entry as the other successful
     * paths.
     */
    private void goToSecondActivity() {
        login();
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds, for example 75500 ms gives
     * toMinutes 1 and toSeconds 75, so 75 - 60 = 15 and the string is formatted with (1, 15).
     */
    private String getPrettyTime(String formatString, long millis) {
        return String.format(formatString, TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    //Re sign in using previously downloaded token
    public void ReLogin(final Activity activity) {


        // Shows the token-validation area while the request runs; the request carries no
        // parameters of its own.
        llAreaTokenValidation.setVisibility(View.VISIBLE);
        Map<String, String> Parameters = new HashMap<>();


        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {

                //Save incoming attributes
                TokenAttributesManager.Save(response, getApplicationContext(), BuildConfig.VERSION_NAME);

                //Session Authenticated, start next activity
                if (DeviceSettings.getRememberMe(context)) {
                    // With remember-me on, the fingerprint and password step is skipped and the
                    // user goes straight to the main screen.
                    login();
                } else {
                    // Fades the token area out over 1000 ms and only then shows the fingerprint
                    // area, while the user name below is set at once.
                    llAreaTokenValidation.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            llAreaFingerPrintAuth.setVisibility(View.VISIBLE);
                        }
                    });

                    tvUserName.setText(TokenAttributes.getDisplayName(context));
                }

            }

            @Override
            public void onStatusFail(JSONObject response) {
                // Any failure clears the stored attributes and logs out through the activity, so
                // the user never reaches the unlock step.
                TokenAttributesManager.ClearTokenAttributesAndLogOut_Activity(context, activity);
            }
        }, Request.Method.POST, getTokenAttributesUrl, Parameters);


    }


    public void ValidatePassword() {

        Map<String, String> Parameters = new HashMap<>();
        // The password is read when the button is pressed and sent as a POST field.
        Parameters.put("password", edtPassword.getText().toString());

        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                //Session Authenticated, start next activity
                login();
            }

            @Override
            public void onStatusFail(JSONObject response) {
                // A failure only shows a wrong-password alert on the root layout; the user stays
                // here and can retry.
                Alerts.ErrorWrongPassword(context, clRootLayout);
            }
        }, Request.Method.POST, validatePasswordUrl, Parameters);

    }


    public void signOut(final Context context, final Activity activity) {

        Map<String, String> Parameters = new HashMap<>();
        Parameters.put("token", TokenAttributes.getToken(context));
        // The software id is passed through %s so it becomes a string whatever type the getter
        // returns.
        Parameters.put("softwareId", String.format("%s", TokenAttributes.getSoftwareId(context)));

        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                // Logs out locally only when the server reports exactly one affected token; optInt
                // gives 0 when the field is missing, and then nothing happens.
                if (response.optInt("AffectedTokens") == 1) {
                    EventBus.getDefault().removeAllStickyEvents();
                    TokenAttributesManager.ClearTokenAttributesAndLogOut_Activity(context, activity);
                }

            }

            @Override
            public void onStatusFail(JSONObject response) {

                // On failure a Status of -1 still leads to a local logout; a missing Status
                // defaults to 100 and leaves the user where they are.
                if (response.optInt("Status", 100) == -1) {
                    EventBus.getDefault().removeAllStickyEvents();
                    TokenAttributesManager.ClearTokenAttributesAndLogOut_Activity(context, activity);
                }
            }
        }, Request.Method.POST, SignOutUrl, Parameters);

    }


    private void login() {
        // Shows the welcome message, opens the main activity, refreshes the unread badge, then
        // finishes so back does not return to this screen.
        Alerts.WelcomeBackUser(context, null);

        //Open the main activity and finish this one

        Intent mainIntent = new Intent(this, EmployeeMainActivity.class);
        this.startActivity(mainIntent);
        //Update the unread badge count
        AppBadgeManager.UpdateBadgeNumberUnreadCount(context);
        finish();


    }

}
