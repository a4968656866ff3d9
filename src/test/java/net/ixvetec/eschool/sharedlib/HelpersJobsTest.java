/*
 * Checks the shared pickers, IntentManager and PermissionsManager from a Robolectric HostActivity.
 * Picker dialogs report each chosen row to the host's listener methods, which add "id name"
 * strings to its picked list, so one list records a whole run of picks in order. Each
 * IntentManager call is checked through the intent it starts or returns: its component, its extras
 * and whether the package manager can resolve it. PermissionsManager is checked through the
 * permission request it leaves on a host, once before the permissions are granted and once after.
 */
package net.ixvetec.eschool.sharedlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import net.ixvetec.eschool.sharedlib.activities.AccountInfoActivity;
import net.ixvetec.eschool.sharedlib.activities.ActiveUserDevicesActivity;
import net.ixvetec.eschool.sharedlib.activities.ContactSupportActivity;
import net.ixvetec.eschool.sharedlib.activities.ImagesPreviewActivity;
import net.ixvetec.eschool.sharedlib.activities.PrivacyPolicy;
import net.ixvetec.eschool.sharedlib.activities.SettingsActivity;
import net.ixvetec.eschool.sharedlib.activities.TermsAndConditions;
import net.ixvetec.eschool.sharedlib.activities.UnderMaintenanceActivity;
import net.ixvetec.eschool.sharedlib.activities.UpdatePasswordActivity;
import net.ixvetec.eschool.sharedlib.activities.VersionOutOfDateActivity;
import net.ixvetec.eschool.sharedlib.activities.messaging.CopyToClipboardActivity;
import net.ixvetec.eschool.sharedlib.fragments.AreaPickerFragment;
import net.ixvetec.eschool.sharedlib.fragments.Pickers.BankPickerFragment;
import net.ixvetec.eschool.sharedlib.fragments.Pickers.DegreePickerFragment;
import net.ixvetec.eschool.sharedlib.fragments.Pickers.JobTitlePickerFragment;
import net.ixvetec.eschool.sharedlib.fragments.Pickers.MartialStatusPickerFragment;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.PermissionsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** J45 lookup pickers, J47 IntentManager screens, J50 PermissionsManager. */
public class HelpersJobsTest extends EschoolTestCase {

    /**
     * Shows the picker and waits until its view exists and the list holds more than one entry.
     * Clicks at positions 1 and 2 need that data, so the caller must not click before this
     * returns. The list is looked up again by listId because the lambda only tests it.
     */
    private static ListView open(HostActivity host, DialogFragment picker, int listId) {
        picker.show(host.getSupportFragmentManager(), "picker");
        waitFor(() -> picker.getView() != null && ((ListView) picker.getView().findViewById(listId)).getCount() > 1);
        return picker.getView().findViewById(listId);
    }

    @Test
    public void lookupPickersReportThePickedEntry() {
        signIn("parent", "parent123");
        HostActivity host = host();
        // performItemClick with a null view and id 0 fires the list's click listener for that
        // position. Each pick lands in host.picked in the order of these lines, and the final
        // assertion depends on that order.
        open(host, new BankPickerFragment(), R.id.fragment_bank_picker_list).performItemClick(null, 1, 0);
        open(host, new DegreePickerFragment(), R.id.fragment_degree_picker_list).performItemClick(null, 2, 0);
        open(host, new MartialStatusPickerFragment(), R.id.fragment_martial_status_picker_list).performItemClick(null, 0, 0);
        JobTitlePickerFragment jobs = new JobTitlePickerFragment();
        ListView jobList = open(host, jobs, R.id.fragment_job_title_picker_list_view);
        ((SearchView) jobs.getView().findViewById(R.id.fragment_job_title_picker_search)).setQuery("LIB", false);
        // setQuery with submit false only filters the list. After the "LIB" filter exactly one job
        // title is left, so the click at position 0 picks it.
        assertEquals(1, jobList.getCount());
        jobList.performItemClick(null, 0, 0);

        AreaPickerFragment areas = new AreaPickerFragment();
        // The selectedArea argument is set before show so that the fragment has it when it is
        // created.
        Bundle arguments = new Bundle();
        arguments.putInt("selectedArea", 11);
        areas.setArguments(arguments);
        // Clicking row 1 of the first list fills rvAreas with three entries. tapRow waits for row
        // 1 to be laid out before clicking it.
        open(host, areas, R.id.govs_picker_list_view).performItemClick(null, 1, 0);
        RecyclerView areaRows = areas.getView().findViewById(R.id.rvAreas);
        assertEquals(3, areaRows.getAdapter().getItemCount());
        tapRow(areaRows, 1);

        // There is one entry per pick above, in click order, each as the id and name the listener
        // got. For example, the bank click at position 1 reported id 2 with "Gulf Bank".
        assertEquals(List.of("2 Gulf Bank", "3 Master", "1 Single", "2 Librarian", "22 Jabriya"), host.picked);
    }

    @Test
    public void lookupSearchTypedBeforeTheListArrivesWaitsForIt() {
        HostActivity host = host();
        JobTitlePickerFragment jobs = new JobTitlePickerFragment();
        // showNow attaches the dialog synchronously, so the search view can be typed into before
        // any list data has arrived.
        jobs.showNow(host.getSupportFragmentManager(), "jobs");
        ((SearchView) jobs.getView().findViewById(R.id.fragment_job_title_picker_search)).setQuery("LIB", false);
        AreaPickerFragment areas = new AreaPickerFragment();
        areas.showNow(host.getSupportFragmentManager(), "areas");
        ((SearchView) areas.getView().findViewById(R.id.search)).setQuery("Jab", false);
        ListView jobList = jobs.getView().findViewById(R.id.fragment_job_title_picker_list_view);
        ListView govs = areas.getView().findViewById(R.id.govs_picker_list_view);
        // The test passes only if both lists still grow past one row after the queries typed
        // early.
        waitFor(() -> jobList.getCount() > 1 && govs.getCount() > 1);
    }

    /**
     * Consumes the next started intent. It checks the component class and that the package manager
     * resolves the intent, which requires a manifest entry. When key is non-null it also compares
     * that extra with equals. An int value is boxed to Integer, so it only matches an Integer
     * extra.
     */
    private static void assertStarts(Class<?> screen, String key, Object value) {
        Intent started = nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertNotNull("declared in the manifest", app().getPackageManager().resolveActivity(started, 0));
        if (key != null) assertEquals(value, started.getExtras().get(key));
    }

    @Test
    public void intentManagerStartsEachScreenWithItsExtras() throws Exception {
        HostActivity host = host();
        // Each IntentManager call here starts its screen from host, and the assertStarts after it
        // consumes that intent. Keep every call directly before its check so the pairs stay
        // matched.
        IntentManager.applicationSettings(host, "1.0.22");
        assertStarts(SettingsActivity.class, "Build_Version", "1.0.22");
        IntentManager.sendEmail_Support(host, 7);
        assertStarts(ContactSupportActivity.class, "Software_ID", 7);
        IntentManager.privacyPolicy(host, 4);
        assertStarts(PrivacyPolicy.class, "Software_ID", 4);
        IntentManager.termsAndConditions(host, 4);
        assertStarts(TermsAndConditions.class, "Software_ID", 4);
        IntentManager.accountInfo(host);
        assertStarts(AccountInfoActivity.class, null, null);
        IntentManager.changePassword(host);
        assertStarts(UpdatePasswordActivity.class, null, null);
        IntentManager.activeUserDevices(host);
        assertStarts(ActiveUserDevicesActivity.class, null, null);
        IntentManager.VersionOutOfDate(host, 7);
        assertStarts(VersionOutOfDateActivity.class, "softwareId", 7);
        IntentManager.VersionUnderMaintenance(host, 7);
        assertStarts(UnderMaintenanceActivity.class, "softwareId", 7);
        // copyTextToClipboard and imagePreviewer return intents instead of starting them, so the
        // test starts them on host before checking.
        host.startActivity(IntentManager.copyTextToClipboard(host, "Room 12"));
        assertStarts(CopyToClipboardActivity.class, Intent.EXTRA_TEXT, "Room 12");
        host.startActivity(IntentManager.imagePreviewer(host, List.of("/sdcard/a.jpg"), 5));
        assertStarts(ImagesPreviewActivity.class, "parentRecordId", 5);

        // SMS, picture share and call hand on the number and the picture themselves
        assertEquals("055012345", IntentManager.sendSms("055012345", "Hello").getStringExtra("address"));
        // callPhone starts an intent whose data is the tel: URI of the number, passed on
        // unchanged.
        IntentManager.callPhone(host, "+96555012345");
        assertEquals(Uri.parse("tel:+96555012345"), nextStarted().getData());
        // shareImageAsBinary returns the intent without starting it. Its EXTRA_STREAM is a content
        // URI for the file name.
        Intent picture = IntentManager.shareImageAsBinary(host, "card.jpg");
        assertEquals(Uri.parse("content://net.ixvetec.eschool.rbs_erp.fileprovider/files/card.jpg"), picture.getParcelableExtra(Intent.EXTRA_STREAM));
        // The mask isolates the read-URI grant from any other flags set on the intent.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, picture.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The CALL_PHONE request must be declared in the package's manifest as well.
        assertTrue(List.of(app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.CALL_PHONE));
    }

    @Test
    public void verifyPermissionsAsksForStorageAndCameraUntilGranted() {
        // The order matters because assertArrayEquals compares element by element against the
        // requested array.
        String[] needed = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        HostActivity host = host();
        // On a host that lacks the permissions, one call requests all three with request code 1.
        PermissionsManager.verifyPermissions(host);
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(needed, request.requestedPermissions);

        // Permissions are granted on the application. A new host is then built so that its shadow
        // has no earlier request recorded, and a null last request shows nothing was asked.
        shadowOf(app()).grantPermissions(needed);
        HostActivity granted = host();
        PermissionsManager.verifyPermissions(granted);
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
