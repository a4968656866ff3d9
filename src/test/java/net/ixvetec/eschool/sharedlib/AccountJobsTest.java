/*
 * Drives the shared account screens against the test server: the contact support form, the privacy
 * and terms pages, the settings rows, account info, active devices and the password change.
 * `supportMail` finds a request in the server's support mailbox by the sender's phone number, and
 * each test uses its own number so tests do not see each other's mail. `submit` fills in and sends
 * the password form. The `row` and `shows` helpers come from `NotificationJobsTest`, and `choose`
 * comes from `WallJobsTest`. Most tests sign in first, so the forms start filled in with the
 * seeded user's data.
 */
package net.ixvetec.eschool.sharedlib;

import static net.ixvetec.eschool.sharedlib.NotificationJobsTest.row;
import static net.ixvetec.eschool.sharedlib.NotificationJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import jp.wasabeef.richeditor.RichEditor;

import net.ixvetec.eschool.AppTestCase;
import net.ixvetec.eschool.sharedlib.activities.AccountInfoActivity;
import net.ixvetec.eschool.sharedlib.activities.ActiveUserDevicesActivity;
import net.ixvetec.eschool.sharedlib.activities.ContactSupportActivity;
import net.ixvetec.eschool.sharedlib.activities.PrivacyPolicy;
import net.ixvetec.eschool.sharedlib.activities.SettingsActivity;
import net.ixvetec.eschool.sharedlib.activities.TermsAndConditions;
import net.ixvetec.eschool.sharedlib.activities.UpdatePasswordActivity;
import net.ixvetec.eschool.sharedlib.fragments.UserInfoFragment;
import net.ixvetec.eschool.sharedlib.fragments.UserRolesFragment;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Optional;

/** J32-J35: contact support, privacy and terms pages, account info, active devices, password change and the settings rows. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Casts the view to `TextView`, so `id` must name a text view on that screen.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Stays empty until the server has received a request from that phone, which is why callers
     * poll it with `waitFor`.
     */
    static Optional<JsonObject> supportMail(String phone) {
        return server.supportEmails().stream().filter(m -> m.get("SenderPhone").getAsString().equals(phone)).findFirst();
    }

    @Test
    public void supportRequestReachesTheSupportMailbox() {
        signIn("teacher", "teacher123");
        ContactSupportActivity form = launch(new Intent(app(), ContactSupportActivity.class).putExtra("Software_ID", 7));
        // With the teacher signed in, the form starts filled in with the teacher's name and e-mail
        // address.
        assertEquals("Sara Haddad", text(form, R.id.user_full_name));
        assertEquals("sara.haddad@greenvalley.example", text(form, R.id.user_email));
        ((EditText) form.findViewById(R.id.user_phone_number)).setText("+96555012345");
        ((RichEditor) form.findViewById(R.id.editor)).setHtml("<p>The printer in room 12 is broken.</p>");
        form.findViewById(R.id.btn_send_email).performClick();
        // Sending happens asynchronously, so the test polls until the mail shows up in the
        // server's mailbox.
        waitFor(() -> supportMail("+96555012345").isPresent());
        JsonObject mail = supportMail("+96555012345").get();
        assertEquals("erp.support@greenvalley.example", mail.get("To").getAsString());
        assertEquals("Sara Haddad", mail.get("SenderName").getAsString());
        assertEquals("<p>The printer in room 12 is broken.</p>", mail.get("Message").getAsString());
        // The server records `RefId` 3 for this request; the accountant's request later expects
        // the same value.
        assertEquals(3, mail.get("RefId").getAsInt());
        // The confirmation appears after sending, so the test waits until the newest dialog is a
        // `MaterialDialog` before reading its text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(form.getString(R.string.email_sent), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    /** Signed out, from the ERP login's Help (Software_ID 7): the sender type offers the employee. */
    @Test
    public void signedOutErpSupportFormOffersEmployee() {
        // No one is signed in, so the screen is built directly instead of through `launch`.
        ContactSupportActivity form = Robolectric.buildActivity(ContactSupportActivity.class,
                new Intent(app(), ContactSupportActivity.class).putExtra("Software_ID", 7)).setup().get();
        form.findViewById(R.id.btn_sender_type).performClick();
        // The sender type list holds exactly one entry, the employee.
        assertEquals(List.of(form.getString(R.string.employee)), ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems());
    }

    /** Signed in with a role the form does not name (the accountant), the sender type is still chosen and the request sent. */
    @Test
    public void signedInOtherRoleChoosesTheSenderTypeAndSends() {
        signIn("accountant", "accountant123");
        ContactSupportActivity form = launch(new Intent(app(), ContactSupportActivity.class).putExtra("Software_ID", 7));
        View senderType = form.findViewById(R.id.btn_sender_type);
        // Even for a role the form does not name, the sender type button stays enabled.
        assertTrue(senderType.isEnabled());
        senderType.performClick();
        WallJobsTest.choose(form.getString(R.string.employee));
        ((EditText) form.findViewById(R.id.user_email)).setText("omar.nasser@greenvalley.example");
        ((EditText) form.findViewById(R.id.user_phone_number)).setText("+96555012377");
        ((RichEditor) form.findViewById(R.id.editor)).setHtml("<p>My payslip is missing.</p>");
        form.findViewById(R.id.btn_send_email).performClick();
        waitFor(() -> supportMail("+96555012377").isPresent());
        // Choosing the employee type gives the same `RefId` as the teacher's request.
        assertEquals(3, supportMail("+96555012377").get().get("RefId").getAsInt());
    }

    /** A bad e-mail address or an empty message stops the request. */
    @Test
    public void supportFormRefusesBadAddressAndEmptyMessage() {
        signIn("teacher", "teacher123");
        ContactSupportActivity form = launch(new Intent(app(), ContactSupportActivity.class).putExtra("Software_ID", 7));
        EditText email = form.findViewById(R.id.user_email);
        RichEditor editor = form.findViewById(R.id.editor);
        ((EditText) form.findViewById(R.id.user_phone_number)).setText("+96555012399");
        // "sara@" fails validation, and the error appears on the field at once, with no server
        // call to wait for.
        email.setText("sara@");
        editor.setHtml("<p>Hello</p>");
        form.findViewById(R.id.btn_send_email).performClick();
        assertEquals(form.getString(R.string.validation_email), email.getError().toString());

        email.setText("sara.haddad@greenvalley.example");
        editor.setHtml("");
        form.findViewById(R.id.btn_send_email).performClick();
        // `settle()` lets pending UI work run before the screen is searched for the empty-message
        // alert.
        settle();
        assertTrue(shows(form.getWindow().getDecorView(), form.getString(R.string.alert_email_empty)));
        // Neither refused attempt reached the server, since no mail carries this test's phone
        // number.
        assertFalse(supportMail("+96555012399").isPresent());
    }

    @Test
    public void privacyPolicyAndTermsLoadTheServersPages() {
        Intent intent = new Intent(app(), PrivacyPolicy.class).putExtra("Software_ID", 7);
        WebView privacy = Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get().findViewById(R.id.privacy_policy_web_view);
        // The page loads asynchronously, so the test waits until the web view reports a loaded
        // URL.
        waitFor(() -> shadowOf(privacy).getLastLoadedUrl() != null);
        // The URL carries the software id from the intent and the language `en` as query
        // parameters.
        assertEquals(server.baseUrl() + "/pages/privacy-policy?softwareId=7&lang=en", shadowOf(privacy).getLastLoadedUrl());

        intent = new Intent(app(), TermsAndConditions.class).putExtra("Software_ID", 7);
        TermsAndConditions termsScreen = Robolectric.buildActivity(TermsAndConditions.class, intent).setup().get();
        // The terms screen uses the same web view id as the privacy screen but sets its own title.
        assertEquals(termsScreen.getString(R.string.terms_and_conditions_title), termsScreen.getSupportActionBar().getTitle());
        WebView terms = termsScreen.findViewById(R.id.privacy_policy_web_view);
        waitFor(() -> shadowOf(terms).getLastLoadedUrl() != null);
        assertEquals(server.baseUrl() + "/pages/terms-and-conditions?softwareId=7&lang=en", shadowOf(terms).getLastLoadedUrl());
    }

    @Test
    public void settingsRowsOpenAccountScreensAndAccountInfoShowsTokenAndRoles() {
        signIn("teacher", "teacher123");
        SettingsActivity settings = launch(new Intent(app(), SettingsActivity.class).putExtra("Build_Version", "1.0.22"));
        settings.findViewById(R.id.settings_change_password).performClick();
        // Each click starts exactly one activity, and `nextStarted()` takes that intent off the
        // queue.
        assertEquals(UpdatePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.settings_active_devices).performClick();
        assertEquals(ActiveUserDevicesActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.settings_account_info).performClick();
        // Account info is launched from the intent the settings row started.
        AccountInfoActivity info = launch(nextStarted());

        TabLayout tabs = info.findViewById(R.id.sliding_tabs);
        waitFor(() -> tabs.getTabCount() == 2);
        // Both tabs exist before their lists load, so `settle()` runs the pending work before the
        // rows are counted.
        settle();
        // The server lists the token's attributes as an array; the screen should show one row per
        // entry.
        JSONObject expected = call(Api.erp_schoolWebsiteApi.GetTokenAttributes + "?asArray=1");
        RecyclerView attributes = fragment(info, UserInfoFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(expected.optJSONArray("TokenAttributes").length(), attributes.getAdapter().getItemCount());
        assertNotNull(row(attributes, "Sara Haddad"));
        RecyclerView roles = fragment(info, UserRolesFragment.class).getView().findViewById(R.id.recycler_view);
        // The teacher has two roles, one of them HODs.
        assertEquals(2, roles.getAdapter().getItemCount());
        assertNotNull(row(roles, "HODs"));
    }

    /** Another device's token can be expired after confirming; this device's own row offers nothing. */
    @Test
    public void signsOutAnotherDeviceButNotThisOne() {
        signIn("teacher", "teacher123");
        // A second token for the teacher under software id 4 adds another device row to the list.
        String other = server.issueToken("teacher", 4);
        ActiveUserDevicesActivity devices = launch(new Intent(app(), ActiveUserDevicesActivity.class));
        RecyclerView list = devices.findViewById(R.id.rvUserDevices);
        waitFor(() -> list.getAdapter().getItemCount() >= 3);
        int count = list.getAdapter().getItemCount();
        // The counter text shows the number of rows loaded.
        assertEquals("" + count, text(devices, R.id.filter_records_loaded_text));

        // Keeping the newest dialog shows that clicking the row at `count - 2` opens nothing,
        // since the same dialog stays the latest afterwards.
        Object progress = ShadowDialog.getLatestDialog();
        rowAt(list, count - 2).performClick();
        settle();
        assertSame(progress, ShadowDialog.getLatestDialog());

        // The last row belongs to the other token and is labelled "eSchool Android".
        View theirs = rowAt(list, count - 1);
        assertTrue(shows(theirs, "eSchool Android"));
        theirs.performClick();
        settle();
        MaterialDialog actions = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Taps the first action in the row's dialog, then `confirm()` accepts the prompt that
        // follows, after which the row disappears.
        actions.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == count - 1);
        // The server's list of active tokens, asked for with `softwareId=0`, no longer contains
        // the other device's token.
        assertFalse(call(Api.erp_schoolWebsiteApi.GetActiveUserTokens + "?softwareId=0").toString().contains(other));
    }

    static void submit(Activity form, String current, String fresh, String confirm) {
        ((EditText) form.findViewById(R.id.current_password)).setText(current);
        ((EditText) form.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) form.findViewById(R.id.confirm_password)).setText(confirm);
        // Only fills in the fields and taps the button; callers wait for or check the result
        // themselves.
        form.findViewById(R.id.btn_update_password).performClick();
    }

    /** Wrong current password: error; unconfirmed new one: field error; success: signed out to the login screen. */
    @Test
    public void changePasswordChecksThenSignsInAgain() {
        signIn("student4", "student4pass");
        UpdatePasswordActivity form = launch(new Intent(app(), UpdatePasswordActivity.class));
        submit(form, "wrong", "fresh4pass", "fresh4pass");
        // The wrong current password is reported by an alert on the screen, not by a field error.
        waitFor(() -> shows(form.getWindow().getDecorView(), form.getString(R.string.alert_wrong_password)));
        submit(form, "student4pass", "fresh4pass", "other");
        // A mismatched confirmation puts an error on the confirmation field right away, before
        // anything is sent.
        assertEquals(form.getString(R.string.change_password_mismatch),
                ((EditText) form.findViewById(R.id.confirm_password)).getError().toString());

        submit(form, "student4pass", "fresh4pass", "fresh4pass");
        // A successful change signs the user out: the login screen opens in mode
        // `password_changed` and the stored token is cleared.
        Intent login = nextStarted();
        assertEquals("net.ixvetec.eschool.rbs_erp.activities.Shared.LoginActivity", login.getComponent().getClassName());
        assertEquals("password_changed", login.getStringExtra("mode"));
        assertEquals("", TokenAttributes.getToken(app()));
        signIn("student4", "fresh4pass");
        // Sets the password back to its seeded value so later tests can still sign in as student4
        // with the original password.
        call(Api.erp_schoolWebsiteApi.ChangePassword, "currentPassword", "fresh4pass", "newPassword", "student4pass");
    }
}
