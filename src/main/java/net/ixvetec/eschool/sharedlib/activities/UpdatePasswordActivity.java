/*
 * The update button hides the keyboard and runs isValid. ChangePassword is sent only when isValid
 * passes, and it posts the current and new passwords but never the confirmation. On success
 * signInAgain clears the stored session, keeps the FCM token, resets the badge and sends the user
 * to login in a fresh task. On failure, Status 0 and Status -1 each show their own alert, and any
 * other status shows nothing.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

/**
 * Change-password form (current, new, confirmed). After a successful change the local session is
 * wiped and the app's LoginActivity opens with mode "password_changed".
 */
public class UpdatePasswordActivity extends AppCompatActivity {

    private Context context;
    private CoordinatorLayout clRootLayout;
    private EditText etCurrentPassword, etNewPassword, etConfirmPassword;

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
        setContentView(R.layout.activity_update_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        clRootLayout = findViewById(R.id.update_password_root_layout);
        etCurrentPassword = findViewById(R.id.current_password);
        etNewPassword = findViewById(R.id.new_password);
        etConfirmPassword = findViewById(R.id.confirm_password);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.change_password_title));

        findViewById(R.id.btn_update_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so any field errors and snackbars are
                // not hidden behind it.
                Util.hideKeyboard(context, getCurrentFocus());
                if (isValid()) {
                    ChangePassword();
                }
            }
        });
    }

    /**
     * Every empty field gets its own error, not just the first one. The match check runs only when
     * all three are filled. For example, new "abc" with confirm "abd" puts the mismatch error on
     * the confirm field and returns false.
     */
    private boolean isValid() {
        boolean valid = true;
        for (EditText editText : new EditText[]{etCurrentPassword, etNewPassword, etConfirmPassword}) {
            if (editText.getText().toString().isEmpty()) {
                editText.setError(getResources().getString(R.string.change_password_required));
                valid = false;
            }
        }
        if (valid && !etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            etConfirmPassword.setError(getResources().getString(R.string.change_password_mismatch));
            valid = false;
        }
        return valid;
    }

    public void ChangePassword() {
        // The ERP flag chooses which of the two school website APIs receives the change.
        String url = TokenAttributes.isErp(context) ?
                Api.erp_schoolWebsiteApi.ChangePassword :
                Api.eschool_schoolWebsiteApi.ChangePassword;

        Map<String, String> params = new HashMap<>();
        params.put("currentPassword", etCurrentPassword.getText().toString());
        params.put("newPassword", etNewPassword.getText().toString());

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                signInAgain();
            }

            @Override
            public void onStatusFail(JSONObject response) {
                // A missing Status defaults to 100, which matches no case, so no alert appears.
                switch (response.optInt("Status", 100)) {
                    case 0:
                        // Wrong current password.
                        Alerts.ErrorWrongPassword(context, clRootLayout);
                        break;
                    // Server-side failure to save the new password.
                    case -1:
                        Alerts.ErrorSavingData(context, clRootLayout);
                        break;
                }
            }
        }, Request.Method.POST, url, params, context, true, clRootLayout);
    }

    /**
     * Wipes the session like a logout (keeping the FCM token) and opens the app's LoginActivity by
     * name, since this library cannot reference the app's classes.
     */
    private void signInAgain() {
        // Read before Clear and written back after it, so the token survives the wipe.
        String fcmToken = TokenAttributes.getFcmToken(context);
        TokenAttributes.Clear(context);
        TokenAttributes.setFcmToken(context, fcmToken);
        AppBadgeManager.ResetBadgeNumber(context);

        Intent intent = new Intent();
        intent.setClassName(context, getPackageName() + ".activities.Shared.LoginActivity");
        intent.putExtra("mode", "password_changed");
        // The two flags together clear the current task, so back cannot return to screens that
        // were signed in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
