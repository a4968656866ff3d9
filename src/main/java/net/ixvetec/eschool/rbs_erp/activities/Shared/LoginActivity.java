/*
 * Drives the sign-in screen. It restores the remember-me choice, enables the login button from the
 * two text fields, reacts to the mode extra in the starting intent, and wires the language, about,
 * help, privacy and terms links. login() posts the credentials through VolleyRequest; when
 * TokenAttributesManager stores the response, the activity hands over to EmployeeMainActivity and
 * finishes. The forgot-password link runs checkUsername(), which calls requestPasswordResetEmail()
 * only when a user name is typed. The reply to that request then picks one of two dialogs or a
 * field error.
 */
package net.ixvetec.eschool.rbs_erp.activities.Shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import net.ixvetec.eschool.rbs_erp.BuildConfig;
import net.ixvetec.eschool.rbs_erp.R;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.DeviceSettings;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributesManager;
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Both endpoints are read from the shared Api constants when the instance is built. login()
     * appends a query parameter to signInUrl, while the reset request posts to its URL unchanged.
     */
    String signInUrl = Api.erp_schoolWebsiteApi.SignIn;
    String requestPasswordResetEmailUrl = Api.erp_schoolWebsiteApi.RequestPasswordResetEmail;

    EditText etUserName, etPassword;
    CheckBox chkRememberMe;
    Button btnLogin;
    TextView tvAbout, tvHelp, tvPrivacyPolicy, tvTermsAndConditions;
    ScrollView svRootLayout;

    ProgressDialog prgDialog;
    ProgressDialog loadDialog;
    /**
     * Holds this activity so the anonymous listeners and callbacks can pass it wherever a Context
     * is needed.
     */
    Context context;


    /**
     * Wraps the incoming context with LocaleHelper before anything is attached, so the activity is
     * built on the context that LocaleHelper returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Replaces the incoming override with the base context's whole configuration but keeps the
     * override's uiMode. Values set up on the base context in attachBaseContext therefore survive,
     * while the requested uiMode still applies. A null override reaches super unchanged.
     */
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        CrashReporting.LogActivity(this);
        setContentView(R.layout.activity_login);
        svRootLayout = findViewById(R.id.login_page_root_layout);
        etUserName = findViewById(R.id.civil_id);
        etPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.btn_login);
        TextView tvLanguage = findViewById(R.id.link_language);
        TextView tvForgotPassword = findViewById(R.id.link_forgot_password);
        tvAbout = findViewById(R.id.btn_about);
        tvHelp = findViewById(R.id.link_help);
        tvPrivacyPolicy = findViewById(R.id.btn_privacy_policy);
        tvTermsAndConditions = findViewById(R.id.btn_terms_and_conditions);
        chkRememberMe = findViewById(R.id.chkRememberMe);

        // Restores the check box from the stored setting. The setting is written back only after a
        // successful sign-in, so toggling it and then failing changes nothing.
        chkRememberMe.setChecked(DeviceSettings.getRememberMe(this.context));

        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage(getResources().getString(R.string.logging_in));
        prgDialog.setCancelable(false);

        loadDialog = new ProgressDialog(this);
        loadDialog.setMessage(getResources().getString(R.string.loading));
        loadDialog.setCancelable(false);

        // Whichever field changes, the button is enabled only when that field is non-empty and the
        // other field holds non-whitespace text. For example, typing "a" as user name while the
        // password is "  " leaves it disabled. The changed field itself is tested untrimmed, so a
        // user name of spaces counts.
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // Clearing the error as soon as text exists removes the marker set by a failed
                    // reset request.
                    etUserName.setError(null);
                    if (etPassword.getText().toString().trim().length() > 0) {
                        btnLogin.setEnabled(true);
                    } else {
                        btnLogin.setEnabled(false);
                    }
                    return;
                }
                if (s.length() == 0) {
                    btnLogin.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirrors the user name watcher with the roles swapped. The error cleared here is the one
        // set when the server rejects the credentials.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    etPassword.setError(null);
                    if (etUserName.getText().toString().trim().length() > 0) {
                        btnLogin.setEnabled(true);
                    } else {
                        btnLogin.setEnabled(false);
                    }
                    return;
                }
                if (s.length() == 0) {
                    btnLogin.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter logs in directly; the Done action needs both fields filled
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE
                        && etUserName.getText().toString().trim().length() > 0
                        && etPassword.getText().toString().trim().length() > 0)) {
                    Log.i("keyboard", "Enter pressed");
                    login();
                }
                // Returning false does not consume the action, so the framework still applies its
                // default handling after login() has been started.
                return false;
            }
        });

        tvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to whichever language Util.getReverseLanguage() returns, passing both
                // this activity and its base context.
                Util.setLocal(Util.getReverseLanguage(), context, getBaseContext(), true);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // The mode extra chooses the start-up state. relogin and token_expired prefill the user
        // name, while password_changed, logout and token_expired each show an alert. Those three
        // then blank the extra so later reads of the intent see an empty mode.
        String mode = getIntent().getStringExtra("mode");
        if (mode.equals("relogin")) {
            etUserName.setText(getIntent().getStringExtra("username"));
        } else if (mode.equals("password_changed")) {
            // A changed password is reported with the wrong user name or password alert and a null
            // view, unlike logout and token expiry, which anchor their alerts to the root layout.
            Alerts.ErrorWrongUserNamePassword(context, null);
            getIntent().putExtra("mode", "");
        } else if (mode.equals("logout")) {
            Alerts.SuccessLogout(context, svRootLayout);
            getIntent().putExtra("mode", "");
        } else if (mode.equals("token_expired")) {
            etUserName.setText(getIntent().getStringExtra("username"));
            Alerts.WarningTokenExpired(context, svRootLayout);
            getIntent().putExtra("mode", "");
        }

        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the about text from resources; the true argument to content tells
                // MaterialDialogs to render it as HTML.
                new MaterialDialog.Builder(context)
                        .title(R.string.about)
                        .positiveText(R.string.ok)
                        .content(R.string.about_eschool, true)
                        .contentLineSpacing(1.6f)
                        .show();
            }
        });

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUsername();
            }
        });

        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help, privacy policy and terms all delegate to IntentManager with the ERP
                // Android software id, the same id that is sent with sign-in and reset requests.
                IntentManager.sendEmail_Support(LoginActivity.this.context, Api.software.Erp_Android);
            }
        });

        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.privacyPolicy(LoginActivity.this.context, Api.software.Erp_Android);
            }
        });

        tvTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.termsAndConditions(LoginActivity.this.context, Api.software.Erp_Android);
            }
        });
    }

    /**
     * Sends the typed user name, password and software id as POST parameters, untrimmed. The
     * device MAC address from Util goes into the URL query instead, giving
     * signInUrl?macAddress=value. Results arrive in the two callbacks below.
     */
    public void login() {
        Uri.Builder builder = Uri.parse(signInUrl).buildUpon();

        // Hides the keyboard for whichever view currently holds focus before the request starts.
        Util.hideKeyboard(this.context, this.getCurrentFocus());

        Map<String, String> parameters = new HashMap<>();
        parameters.put("userName", etUserName.getText().toString());
        parameters.put("password", etPassword.getText().toString());
        // String.format with %s converts the software id to its string form, whatever its declared
        // type.
        parameters.put("softwareId", String.format("%s", Api.software.Erp_Android));
        builder.appendQueryParameter("macAddress", Util.GetDeviceMacAddress(this.context));

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                // Save reports whether the response was stored. Only on true is the remember-me
                // choice persisted and the screen replaced, so a failed save leaves the user here
                // with an error alert.
                if (TokenAttributesManager.Save(response, getApplicationContext(), BuildConfig.VERSION_NAME)) {
                    DeviceSettings.setRememberMe(context, chkRememberMe.isChecked());
                    Alerts.SuccessLogin(context, null);
                    Intent intent = new Intent(LoginActivity.this, EmployeeMainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from the main screen does not
                    // return to it.
                    LoginActivity.this.finish();
                } else {
                    Alerts.ErrorSavingLoginData(context, null);
                }
            }

            @Override
            public void onStatusFail(JSONObject response) {
                // A Status of 0 marks the password field as a bad user name or password. A missing
                // Status defaults to 100 and, like any other code, goes to the generic dialog
                // built from the response.
                if (response.optInt("Status", 100) == 0)
                    etPassword.setError(getResources().getString(R.string.bad_usr_pwd));
                else
                    Alerts.ErrorDialogFromResponse(context, response);
            }
        }, Request.Method.POST, builder.build().toString(), parameters, this, true, svRootLayout);
    }

    /**
     * Posts the typed user name and software id to the reset endpoint. Success shows the
     * confirmation dialog, and failures are sorted by Status below.
     */
    public void requestPasswordResetEmail() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("userName", etUserName.getText().toString());
        parameters.put("softwareId", String.format("%s", Api.software.Erp_Android));

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                passwordResetSuccessDialog();
            }

            @Override
            public void onStatusFail(JSONObject response) {
                // Status 0 opens the dialog saying no email is registered, and -1 marks the user
                // name as an invalid employee id. Any other code, including a missing one read as
                // 100, gets no reaction here.
                if (response.optInt("Status", 100) == 0)
                    callRegistrationDialog();
                else if (response.optInt("Status", 100) == -1)
                    etUserName.setError(getResources().getString(R.string.bad_employee_id));
            }
        }, Request.Method.POST, requestPasswordResetEmailUrl, parameters, this, true, svRootLayout);
    }

    public void checkUsername() {
        // Only an empty field is refused with the snackbar; any other text, spaces included, is
        // sent to the server as typed.
        if (etUserName.getText().length() > 0)
            requestPasswordResetEmail();
        else
            Snackbar.make(svRootLayout, getResources().getString(R.string.employee_id_required), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
    }

    /**
     * Non-cancellable prompt. The call-registration button only finishes this activity, and Cancel
     * dismisses the dialog with no further action.
     */
    public void callRegistrationDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.no_registered_email))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.call_registration), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.this.finish();
                    }

                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    /**
     * Non-cancellable confirmation whose OK listener does nothing beyond the default dismiss, so
     * the user stays on the login screen afterwards.
     */
    public void passwordResetSuccessDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.password_reset_success))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                })
                .show();
    }

}
