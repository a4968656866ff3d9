/*
 * Checks which screen SplashActivity starts with no token, with a stored token, and with changed
 * server software versions. Also covers the login form, the language link, the lock screen, the
 * main shell's menu and presence icon, and logout. Screens are followed through intents taken from
 * Robolectric's started-activity queue, and are launched only where the next screen is itself
 * under test. Server state that a test changes is put back in a finally block so that later tests
 * see the matching version.
 */
package net.ixvetec.eschool.rbs_erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import net.ixvetec.eschool.AppTestCase;
import net.ixvetec.eschool.rbs_erp.activities.Shared.EmployeeMainActivity;
import net.ixvetec.eschool.rbs_erp.activities.Shared.LoginActivity;
import net.ixvetec.eschool.rbs_erp.activities.Shared.LoginValidationActivity;
import net.ixvetec.eschool.rbs_erp.activities.Shared.SplashActivity;
import net.ixvetec.eschool.sharedlib.activities.SettingsActivity;
import net.ixvetec.eschool.sharedlib.activities.UnderMaintenanceActivity;
import net.ixvetec.eschool.sharedlib.activities.VersionOutOfDateActivity;
import net.ixvetec.eschool.sharedlib.messaging.SignalRService;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Map;

/** J1-J5: launch and version gate, sign in, language toggle, lock screen, employee main shell, sign out. */
public class SessionJobsTest extends AppTestCase {
    @Test
    public void launcherRoutesByTokenAndServerVersion() {
        // With no token stored, the splash goes to the login screen.
        assertEquals(LoginActivity.class.getName(), splashNext().getComponent().getClassName());
        signIn("teacher", "teacher123");
        // Once signed in, a stored token sends the splash to the lock screen instead.
        assertEquals(LoginValidationActivity.class.getName(), splashNext().getComponent().getClassName());
        try {
            // A server version of "1.0.23" for software 7 is above the app's 1.0.22 and routes to
            // VersionOutOfDateActivity.
            server.setSoftwareVersion(7, "1.0.23", false);
            Intent outOfDate = splashNext();
            assertEquals(VersionOutOfDateActivity.class.getName(), outOfDate.getComponent().getClassName());
            assertEquals(7, outOfDate.getIntExtra("softwareId", 0));
            // The same version with the last flag set routes to the maintenance screen.
            server.setSoftwareVersion(7, "1.0.22", true);
            assertEquals(UnderMaintenanceActivity.class.getName(), splashNext().getComponent().getClassName());
        } finally {
            server.setSoftwareVersion(7, "1.0.22", false);
        }
    }

    private static Intent splashNext() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The splash activity itself is discarded; only the intent it starts is checked.
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Intent next = nextStarted();
        if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            assertEquals("none", next.getStringExtra("mode"));
        }
        return next;
    }

    /** J4 on a 360dp phone: the IM and notifications tabs draw their whole count. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void signInOpensMainShellWithTeachingTabs() {
        Intent intent = new Intent(app(), LoginActivity.class).putExtra("mode", "none");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Button btnLogin = login.findViewById(R.id.btn_login);
        // The button stays disabled until both user name and password hold text.
        assertFalse(btnLogin.isEnabled());
        ((EditText) login.findViewById(R.id.civil_id)).setText("teacher");
        ((EditText) login.findViewById(R.id.password)).setText("teacher123");
        assertTrue(btnLogin.isEnabled());
        btnLogin.performClick();

        Intent main = nextStarted();
        assertEquals(EmployeeMainActivity.class.getName(), main.getComponent().getClassName());
        // The token the server issued carries software id 7.
        assertEquals(7, TokenAttributes.getSoftwareId(app()));
        assertTrue(TokenAttributes.hasTeachingRole(app()));
        EmployeeMainActivity shell = launch(main);
        TabLayout tabs = shell.findViewById(R.id.teacher_main_activity_sliding_tabs);
        assertEquals(4, tabs.getTabCount());
        // Tabs 2 and 3 carry count badges, per the test's description.
        for (int tab : new int[]{2, 3}) {
            TextView count = tabs.getTabAt(tab).getCustomView().findViewById(R.id.tv_count);
            // The badge shows once the server's counts arrive.
            waitFor(() -> count.getVisibility() == View.VISIBLE);
            settle();
            // A text width no wider than the view means the count is not clipped; the message
            // names the text.
            assertTrue(count.getText() + " drawn", count.getWidth() >= count.getPaint().measureText(count.getText().toString()));
        }
    }

    @Test
    public void languageLinkSwitchesScreensToArabicRightToLeftAndBack() {
        // Without an intent or a token, the splash starts the login screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<LoginActivity> login = launchController(nextStarted());
        login.get().findViewById(R.id.link_language).performClick();
        // Recreating through the controller makes get() return the new instance, inflated in the
        // new language.
        login.recreate();
        assertEquals("تسجيل الدخول", ((Button) login.get().findViewById(R.id.btn_login)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, login.get().getWindow().getDecorView().getLayoutDirection());

        ((EditText) login.get().findViewById(R.id.civil_id)).setText("teacher");
        ((EditText) login.get().findViewById(R.id.password)).setText("teacher123");
        login.get().findViewById(R.id.btn_login).performClick();
        // The language carries over to the next screen because it was set on the application and
        // on Locale's default too.
        EmployeeMainActivity shell = launch(nextStarted());
        assertEquals("الرئيسية", shell.getString(R.string.home));
        assertEquals(View.LAYOUT_DIRECTION_RTL, shell.getWindow().getDecorView().getLayoutDirection());

        // With Arabic current, the link switches back to English.
        login.get().findViewById(R.id.link_language).performClick();
        login.recreate();
        assertEquals("Log in", ((Button) login.get().findViewById(R.id.btn_login)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_LTR, login.get().getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void storedSessionUnlocksWithPassword() {
        // The token goes straight into preferences with no sign-in request, as a stored session
        // would be.
        TokenAttributes.TokenAttributeSharedPreferences(app()).edit().putString("token", server.issueToken("teacher", 7)).commit();
        LoginValidationActivity lock = Robolectric.buildActivity(LoginValidationActivity.class).setup().get();
        TextView userName = lock.findViewById(R.id.tv_userName);
        // The user's name arrives from the server for the stored token.
        waitFor(() -> userName.getText().toString().equals("Sara Haddad"));
        assertEquals(View.GONE, lock.findViewById(R.id.iv_fingerprint).getVisibility());

        lock.findViewById(R.id.btn_auth_using_password).performClick();
        EditText password = lock.findViewById(R.id.txt_password);
        password.setText("wrong");
        lock.findViewById(R.id.btn_login).performClick();
        // The snackbar's text view becomes findable through the activity once the snackbar is
        // shown.
        waitFor(() -> lock.findViewById(R.id.snackbar_text) != null);
        assertEquals("Wrong password", ((TextView) lock.findViewById(R.id.snackbar_text)).getText().toString());
        // A wrong password starts no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());

        password.setText("teacher123");
        lock.findViewById(R.id.btn_login).performClick();
        assertEquals(EmployeeMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mainShellMenuAndPresence() {
        signIn("teacher", "teacher123");
        // The service is hosted before the shell binds it, so the bind gets its binder.
        SignalRService signalR = hostSignalRService();
        EmployeeMainActivity shell = Robolectric.buildActivity(EmployeeMainActivity.class).setup().get();
        // Clearing the queue drops the starts made during setup, so the later nextStarted calls
        // see only the menu's starts.
        shadowOf(app()).clearNextStartedActivities();
        assertEquals(net.ixvetec.eschool.rbs_erp.utils.PresenceEventListener.class, shell.presenceEventListener.getClass());
        assertEquals("Sara Haddad", ((TextView) shell.findViewById(R.id.teacher_main_activity_sub_title)).getText().toString());
        Menu menu = ((Toolbar) shell.findViewById(R.id.toolbar)).getMenu();
        // The icon turns online once the SignalR connection is up.
        waitFor(() -> presenceIcon(menu) == android.R.drawable.presence_online);
        assertTrue(server.hubConnections(101) > 0);

        // the menu is prepared once per change, not over and over
        MenuItem presence = menu.findItem(R.id.action_presence);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same MenuItem after a second of looper time means the menu was not rebuilt in
        // between.
        assertTrue(presence == menu.findItem(R.id.action_presence));

        // Destroying the service drops the connection, which switches the icon to invisible.
        signalR.onDestroy();
        waitFor(() -> presenceIcon(menu) == android.R.drawable.presence_invisible);

        menu.performIdentifierAction(R.id.action_settings, 0);
        Intent settings = nextStarted();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("1.0.22", settings.getStringExtra("Build_Version"));

        menu.performIdentifierAction(R.id.action_share, 0);
        // The share action opens a chooser; the share intent itself travels in EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // ShareManager sends the title as the subject, here the app name.
        assertEquals(shell.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static int presenceIcon(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_presence);
        // Gives 0 while the item is absent, such as before the menu is prepared; otherwise it
        // gives the resource id the icon was created from.
        return item == null ? 0 : shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void logoutWipesAllButTheFcmToken() {
        signIn("teacher", "teacher123");
        String token = TokenAttributes.getToken(app());
        EmployeeMainActivity shell = SessionRulesTest.mainShell();
        // The FCM token is set after the shell is up and just before logout, so its survival is
        // down to logout alone.
        TokenAttributes.setFcmToken(app(), "fcm-device-1");
        ((Toolbar) shell.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_logout, 0);

        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("none", login.getStringExtra("mode"));
        // Only the FCM token is left of all stored attributes.
        assertEquals(Map.of("FCM_Token", "fcm-device-1"), TokenAttributes.getAllAttributes(app()));
        // The server no longer answers with a "Token" field for the old token.
        assertFalse(SessionRulesTest.request(null, Api.erp_schoolWebsiteApi.GetTokenAttributes, Map.of("token", token), false).has("Token"));
    }
}
