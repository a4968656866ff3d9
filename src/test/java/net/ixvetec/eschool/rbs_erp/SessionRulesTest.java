/*
 * Exercises the ERP app's session handling against the test server: software version checks,
 * sign-in and forgot-password answers, the lock screen, sign-out, how sign-in attributes are
 * stored, and the statuses VolleyRequest reports. The `request` helper sends a POST and waits
 * until one of its two callbacks fires. `mainShell`, `loginScreen` and `dialogText` build screens
 * and read dialogs for the tests. Several tests point a static `Api` URL at a route that does not
 * exist, to force a failure, and put the real URL back in `finally`, because every test shares
 * those fields. The tests rely on the server's seeded accounts and on the sign-in state left by
 * `signIn`.
 */
package net.ixvetec.eschool.rbs_erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.google.android.material.tabs.TabLayout;

import net.ixvetec.eschool.AppTestCase;
import net.ixvetec.eschool.rbs_erp.activities.Shared.EmployeeMainActivity;
import net.ixvetec.eschool.rbs_erp.activities.Shared.LoginActivity;
import net.ixvetec.eschool.rbs_erp.activities.Shared.LoginValidationActivity;
import net.ixvetec.eschool.rbs_erp.activities.Shared.SplashActivity;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppVersionManager;
import net.ixvetec.eschool.sharedlib.utils.DeviceSettings;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributesManager;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

/** Rules and branches under J1-J6 and J49: version outcomes, sign-in failures, lock screen, sign out, attribute typing, Volley statuses. */
public class SessionRulesTest extends AppTestCase {

    /** Posts through VolleyRequest (the UI variant when a context is given); checks which callback answered and returns its object. */
    static JSONObject request(Context ui, String url, Map<String, String> params, boolean succeeds) {
        // Slot 0 receives the success object and slot 1 the failure object; the array lets the
        // anonymous callback write to a local the lambda below can read.
        JSONObject[] answer = new JSONObject[2];
        VolleyRequest.VolleyCallback callback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {
                answer[0] = result;
            }

            @Override
            public void onStatusFail(JSONObject error) {
                answer[1] = error;
            }
        };
        // A null context selects the background variant, and any other context selects the UI
        // variant, which is given that context.
        if (ui == null) VolleyRequest.backgroundRequest(callback, Request.Method.POST, url, params);
        else VolleyRequest.getJsonResponse(callback, Request.Method.POST, url, params, ui, false, null);
        // Either slot being filled ends the wait, so the next assertion catches the wrong callback
        // answering instead of this helper returning null.
        waitFor(() -> answer[0] != null || answer[1] != null);
        assertEquals(succeeds, answer[0] != null);
        // The returned object always comes from the callback the caller expected, so tests can
        // read `Status` and `Message` from it directly.
        return succeeds ? answer[0] : answer[1];
    }

    /** The employee main shell, launched as the system would, past its permission request. */
    static EmployeeMainActivity mainShell() {
        EmployeeMainActivity shell = launch(new Intent(app(), EmployeeMainActivity.class));
        // Drops the intents the shell started while launching, so a later `nextStarted()` sees
        // only what the test itself triggers.
        shadowOf(app()).clearNextStartedActivities();
        return shell;
    }

    /**
     * Returns "" when there is no dialog or no view with that id, so `waitFor` conditions built on
     * `equals` keep polling instead of throwing.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    private static LoginActivity loginScreen(String userName, String password) {
        // The screen is built with mode "none" and its fields are filled in, but nothing is
        // clicked; each test decides when to submit.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app(), LoginActivity.class).putExtra("mode", "none")).setup().get();
        ((EditText) login.findViewById(R.id.civil_id)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    @Test
    public void volleyStatusesForBothVariants() throws Exception {
        String signIn = Api.erp_schoolWebsiteApi.SignIn;
        int closedPort;
        // Binding to port 0 takes a free loopback port, and closing the socket right away leaves
        // nothing listening there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Every assertion in the loop runs twice: once for the background variant (null) and once
        // for the UI variant (the application context).
        for (Context ui : new Context[]{null, app()}) {
            // The seeded teacher account signs in, and its `Software_ID` is read back as the
            // string "7".
            assertEquals("7", request(ui, signIn, Map.of("userName", "teacher", "password", "teacher123"), true)
                    .getJSONObject("TokenAttributes").optString("Software_ID"));
            // A wrong password reaches the failure callback with `Status` 0 and the server's own
            // message.
            JSONObject refused = request(ui, signIn, Map.of("userName", "teacher", "password", "x"), false);
            assertEquals(0, refused.optInt("Status"));
            assertEquals("Wrong user name or password", refused.optString("Message"));
            // The privacy page's answer cannot be handled as a JSON reply and comes back as
            // `Status` -501; the toast check after the loop relies on this case.
            assertEquals(-501, request(ui, server.baseUrl() + "/pages/privacy-policy", Map.of(), false).optInt("Status"));
            // transport errors: an unknown route (404), and a closed port for the UI variant
            String down = ui == null ? signIn.replace("SignIn", "NoSuchRoute") : server.baseUrl().replaceFirst(":\\d+$", ":" + closedPort);
            // Both transport failures, the 404 and the refused connection, surface as `Status`
            // -500.
            assertEquals(-500, request(ui, down, Map.of(), false).optInt("Status"));
        }
        // Only the UI variant, given a context, can have shown this toast, and it comes from the
        // -501 case in the loop.
        assertTrue(ShadowToast.showedToast(app().getString(R.string.alert_parse_error)));
        // the UI variant's alert for a 404 shows the server's message
        String unknown = signIn.replace("SignIn", "NoSuchRoute");
        // The 404 is sent again through the UI variant so that its alert becomes the latest toast.
        request(app(), unknown, Map.of(), false);
        // `getPath()` keeps only the path of the URL, without scheme, host or port, which is the
        // form the server puts in its message.
        assertEquals("Unknown route " + new URL(unknown).getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheckOutcomes() {
        // The callbacks write their outcome into this one-element array; it is reset to null
        // before each check so `waitFor` waits for a fresh answer.
        String[] outcome = new String[1];
        AppVersionManager.ResultCallback callback = new AppVersionManager.ResultCallback() {
            public void onVerificationPassed() {
                outcome[0] = "passed";
            }

            public void onUnderMaintenance() {
                outcome[0] = "maintenance";
            }

            public void onVersionOutOfDate() {
                outcome[0] = "outOfDate";
            }

            public void onError(JSONObject response) {
                outcome[0] = "error " + response.optInt("Status");
            }
        };
        // Each row holds a software id, a build number and the expected outcome. For software 7
        // the lower build is out of date and the higher one passes, while software 1 produces
        // `onError` with `Status` -1.
        Object[][] cases = {{4, 1002200, "passed"}, {7, 1002100, "outOfDate"}, {7, 1002300, "passed"}, {1, 1002200, "error -1"}};
        for (Object[] c : cases) {
            outcome[0] = null;
            AppVersionManager.VerifyLatestVersion(callback, (int) c[0], (int) c[1], app());
            waitFor(() -> outcome[0] != null);
            assertEquals(c[2], outcome[0]);
        }
        // Turns maintenance on for software 7; `finally` restores the version and clears the flag
        // so later tests see the usual state.
        try {
            server.setSoftwareVersion(7, "1.0.23", true);
            outcome[0] = null;
            AppVersionManager.VerifyLatestVersion(callback, 7, 1002200, app());
            waitFor(() -> outcome[0] != null);
            assertEquals("maintenance", outcome[0]);
        } finally {
            server.setSoftwareVersion(7, "1.0.22", false);
        }
    }

    @Test
    public void failedVersionCheckIsShownOnTheSplashScreen() {
        // The real route is saved here so that `finally` can put it back in the shared static
        // field.
        String version = Api.erp_schoolWebsiteApi.GetLatestSoftwareVersionDetails;
        try {
            Api.erp_schoolWebsiteApi.GetLatestSoftwareVersionDetails = version.replace("GetLatestSoftwareVersionDetails", "NoSuchRoute");
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The splash screen reports the failed check as `generic_error` in the dialog's
            // content view.
            waitFor(() -> dialogText(R.id.md_content).equals(splash.getString(R.string.generic_error)));
            // After the failure no activity is started, so the splash screen does not move on.
            assertNull(shadowOf(app()).getNextStartedActivity());
        } finally {
            Api.erp_schoolWebsiteApi.GetLatestSoftwareVersionDetails = version;
        }
    }

    @Test
    public void signInStatusZeroMarksPasswordOtherFailuresShowDialog() {
        LoginActivity login = loginScreen("teacher", "wrong");
        EditText password = login.findViewById(R.id.password);
        login.findViewById(R.id.btn_login).performClick();
        // A `Status` 0 refusal marks the password field with `bad_usr_pwd` instead of opening a
        // dialog.
        waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.bad_usr_pwd), password.getError().toString());

        String signIn = Api.erp_schoolWebsiteApi.SignIn;
        try {
            // Any other failure, here a 404, opens the generic error dialog and leaves the
            // password field without an error.
            Api.erp_schoolWebsiteApi.SignIn = signIn.replace("SignIn", "NoSuchRoute");
            LoginActivity offline = loginScreen("teacher", "teacher123");
            offline.findViewById(R.id.btn_login).performClick();
            waitFor(() -> dialogText(R.id.md_content).equals(offline.getString(R.string.generic_error)));
            assertNull(((EditText) offline.findViewById(R.id.password)).getError());
        } finally {
            Api.erp_schoolWebsiteApi.SignIn = signIn;
        }
    }

    @Test
    public void forgotPasswordByTheUsersEmail() {
        // The password is left empty because the reset uses only the user name.
        LoginActivity login = loginScreen("teacher", "");
        EditText userName = login.findViewById(R.id.civil_id);
        TextView forgot = login.findViewById(R.id.link_forgot_password);
        forgot.performClick();
        waitFor(() -> dialogText(android.R.id.message).equals(login.getString(R.string.password_reset_success)));
        // The newest entry in the server's outbox is the reset mail, sent to the teacher's
        // address.
        assertEquals("sara.haddad@greenvalley.example", server.emails().get(server.emails().size() - 1).get("To").getAsString());

        // The accountant account triggers the `no_registered_email` message instead of a mail.
        userName.setText("accountant");
        forgot.performClick();
        waitFor(() -> dialogText(android.R.id.message).equals(login.getString(R.string.no_registered_email)));

        // An unknown user name puts `bad_employee_id` on the user name field instead of showing a
        // dialog.
        userName.setText("nobody");
        forgot.performClick();
        waitFor(() -> userName.getError() != null);
        assertEquals(login.getString(R.string.bad_employee_id), userName.getError().toString());
    }

    @Test
    public void lockScreenRememberMeFingerprintAndExpiredToken() {
        // A server-issued token is stored directly, skipping sign-in; `commit()` writes
        // synchronously, so the activity built next can read it.
        TokenAttributes.TokenAttributeSharedPreferences(app()).edit().putString("token", server.issueToken("teacher", 7)).commit();
        // With remember-me on, the lock screen goes straight to the main shell without asking for
        // anything.
        DeviceSettings.setRememberMe(app(), true);
        Robolectric.buildActivity(LoginValidationActivity.class).setup();
        assertEquals(EmployeeMainActivity.class.getName(), nextStarted().getComponent().getClassName());

        DeviceSettings.setRememberMe(app(), false);
        // With remember-me off, the screen waits; the user name appears once the token's
        // attributes have loaded, and that is the signal for the next step.
        LoginValidationActivity lock = Robolectric.buildActivity(LoginValidationActivity.class).setup().get();
        TextView userName = lock.findViewById(R.id.tv_userName);
        waitFor(() -> userName.getText().length() > 0);
        // Advancing the main looper by 500 ms lets work posted after the fingerprint success run
        // before the started activity is checked.
        lock.onFingerprintStatus(true, 0, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(EmployeeMainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The server does not know this token, so the lock screen sends the user to login and
        // clears the stored token to "".
        TokenAttributes.TokenAttributeSharedPreferences(app()).edit().putString("token", "expired-token").commit();
        Robolectric.buildActivity(LoginValidationActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", TokenAttributes.getToken(app()));
    }

    @Test
    public void signOutFromLockScreenAndFromAnEndedSession() {
        // The token is kept so the test can later confirm that the server has dropped it.
        signIn("teacher", "teacher123");
        String token = TokenAttributes.getToken(app());
        LoginValidationActivity lock = Robolectric.buildActivity(LoginValidationActivity.class).setup().get();
        TextView userName = lock.findViewById(R.id.tv_userName);
        waitFor(() -> userName.getText().length() > 0);
        lock.findViewById(R.id.btn_login_different_account).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", TokenAttributes.getToken(app()));
        // The old token must now be refused by the server, which shows the sign-out also ended the
        // session there.
        request(null, Api.erp_schoolWebsiteApi.GetTokenAttributes, Map.of("token", token), false);

        // the main menu's logout wipes even when the server no longer knows the session
        signIn("teacher", "teacher123");
        // The session is ended on the server first, so the menu's logout meets a session the
        // server no longer knows.
        request(null, Api.erp_schoolWebsiteApi.SignOut, Map.of("token", TokenAttributes.getToken(app())), true);
        EmployeeMainActivity shell = mainShell();
        ((Toolbar) shell.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_logout, 0);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", TokenAttributes.getToken(app()));
    }

    @Test
    public void mainShellWithoutTeachingRoleHasTwoTabs() {
        signIn("accountant", "accountant123");
        EmployeeMainActivity shell = mainShell();
        // The accountant account shows exactly two tabs in the shell.
        assertEquals(2, ((TabLayout) shell.findViewById(R.id.teacher_main_activity_sliding_tabs)).getTabCount());
    }

    @Test
    public void saveTypesAttributesAndRolesDecideContextAndTabs() throws Exception {
        // The answer mixes value types: a string `Software_ID`, an integer, a string, an array of
        // role objects, an array of numbers, a boolean, a double, a nested object and a server FCM
        // token.
        JSONObject answer = new JSONObject("{\"Token\":\"t-save\",\"TokenAttributes\":{\"Software_ID\":\"7\",\"User_ID\":101,"
                + "\"Display_Name_En\":\"Sara\",\"User_Roles\":[{\"FK_Role_ID\":15}],\"Courses\":[1],\"Is_Active\":true,"
                + "\"Ratio\":1.5,\"School\":{\"Id\":1},\"FCM_Token\":\"server-fcm\"}}");
        assertTrue(TokenAttributesManager.Save(answer, app(), null));
        Map<String, ?> stored = TokenAttributes.getAllAttributes(app());
        // `Software_ID`, sent as the string "7", is stored as the integer 7.
        assertEquals(7, stored.get("Software_ID"));
        assertEquals(101, stored.get("User_ID"));
        assertEquals("Sara", stored.get("Display_Name_En"));
        // `Courses`, `Is_Active`, `Ratio` and `School` are left out of the stored attributes.
        assertFalse(stored.containsKey("Courses") || stored.containsKey("Is_Active") || stored.containsKey("Ratio") || stored.containsKey("School"));
        // The server's FCM token is not kept under `FCM_Token`.
        assertFalse("server-fcm".equals(stored.get("FCM_Token")));
        assertEquals("t-save", TokenAttributes.getToken(app()));
        // Software id 7 together with role 15 counts as ERP and as having a teaching role.
        assertTrue(TokenAttributes.isErp(app()) && TokenAttributes.hasTeachingRole(app()));

        // Saving again with software id 4, sent as a number, and only role 19 turns both checks
        // false.
        TokenAttributesManager.Save(new JSONObject("{\"Token\":\"t-save\",\"TokenAttributes\":{\"Software_ID\":4,\"User_Roles\":[{\"FK_Role_ID\":19}]}}"), app(), null);
        assertFalse(TokenAttributes.isErp(app()) || TokenAttributes.hasTeachingRole(app()));
    }
}
