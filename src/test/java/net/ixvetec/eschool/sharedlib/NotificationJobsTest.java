/*
 * Robolectric tests for the notification features: the inbox list and its paging, the details
 * screen's seen, archive and delete actions, the card drawn for each notification type, icon-key
 * lookup, push handling in the messaging service, and the appointment alarm. Tests that touch the
 * backend sign in first and often take their expected values from the server through call, so the
 * screens are checked against the same data they read. Tests that watch EventBus register a Posted
 * collector on the default bus and unregister it in a finally block.
 */
package net.ixvetec.eschool.sharedlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.RemoteMessage;

import net.ixvetec.eschool.AppTestCase;
import net.ixvetec.eschool.rbs_erp.messaging.FcmNotificationReceiver;
import net.ixvetec.eschool.rbs_erp.messaging.MainMessagingService;
import net.ixvetec.eschool.rbs_erp.utils.Alarm;
import net.ixvetec.eschool.rbs_erp.utils.AppointmentNotificationReceiver;
import net.ixvetec.eschool.sharedlib.activities.Notifications.ArchivedNotificationsActivity;
import net.ixvetec.eschool.sharedlib.activities.Notifications.NotificationDetailsActivity;
import net.ixvetec.eschool.sharedlib.adapters.NotificationDetailsAdapter;
import net.ixvetec.eschool.sharedlib.events.EventNotificationUpdateInstantMessageCount;
import net.ixvetec.eschool.sharedlib.events.EventRefreshNotifications;
import net.ixvetec.eschool.sharedlib.fragments.NotificationsFragment;
import net.ixvetec.eschool.sharedlib.models.Notification;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.FontManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** J28-J31: the notification inbox, its details screen, push receipt and the appointment alarm. */
public class NotificationJobsTest extends AppTestCase {

    /**
     * Reads one recipient's notification from the server and returns its "Notification" object;
     * optJSONObject gives null when that key is absent. The tests use it to check server-side
     * flags such as Is_Seen and Is_Archived after a UI action.
     */
    static JSONObject stored(int recipientId) {
        return call(Api.erp_schoolWebsiteApi.GetUserNotificationByRecipientId, "notificationRecipientId", "" + recipientId).optJSONObject("Notification");
    }

    /**
     * Carries the same two extras, recipient id and caller name, that the inbox test checks the
     * inbox sends, so a launch built here looks like one made from the inbox.
     */
    static Intent details(int recipientId, String caller) {
        return new Intent(app(), NotificationDetailsActivity.class).putExtra("PK_Notification_Recipient_ID", recipientId).putExtra("caller", caller);
    }

    /** The row of a list that shows the text, scrolled into view. */
    static View row(RecyclerView list, String text) {
        // Visits every adapter position through rowAt and skips positions that give no view. It
        // throws instead of returning null, so a missing row fails the test with the searched text
        // in the message.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            if (row != null && shows(row, text)) return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // TextView matches FIND_VIEWS_WITH_TEXT as a case-insensitive substring anywhere in the
        // subtree, so a row matches when any of its texts contains the given one.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The inbox tab, hosted as the main screen hosts it. */
    static NotificationsFragment inbox() {
        // A bare AppCompatActivity is enough to host the fragment. commitNow runs the transaction
        // synchronously, so inbox.getView() is ready when this returns.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NotificationsFragment inbox = NotificationsFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inbox).commitNow();
        return inbox;
    }

    @Test
    public void inboxPagesBySevenOpensDetailsAndArchivedList() {
        signIn("teacher", "teacher123");
        // The expected first page uses the inbox's query: prioritized, page 1, seven per page.
        // recordsCount is the full total across pages, and element 0 should appear as the inbox's
        // first row.
        JSONObject firstPage = call(Api.erp_schoolWebsiteApi.GetUserNotifications + "?prioritize=1", "pageNumber", "1", "notificationsPerPage", "7");
        int total = firstPage.optInt("recordsCount");
        JSONObject first = firstPage.optJSONArray("Notifications").optJSONObject(0);
        // More than seven records guarantees at least a second page, so the scroll below must
        // trigger paging.
        assertTrue(total > 7);
        NotificationsFragment inbox = inbox();
        RecyclerView list = inbox.getView().findViewById(R.id.recycler_view);
        List<Integer> sizes = new ArrayList<>();
        // Records the item count after each full data change. The first entry must be 7, meaning
        // the first load shows only one page, not the whole list.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sizes.add(list.getAdapter().getItemCount());
            }
        });
        settle();
        // A large scroll reaches the end of the list and asks for more pages until the count
        // equals total. For example, a total of 20 arrives as pages of 7, 7 and 6.
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == total);
        assertEquals(7, (int) sizes.get(0));

        // findViewByPosition returns null for positions that are not laid out, so the list goes
        // back to the top and settles before row 0 is clicked.
        list.scrollToPosition(0);
        settle();
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent opened = nextStarted();
        assertEquals(NotificationDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(first.optInt("PK_Notification_Recipient_ID"), opened.getIntExtra("PK_Notification_Recipient_ID", 0));
        assertEquals("NotificationsFragment", opened.getStringExtra("caller"));
        // Details must be started for a result, so the inbox's onActivityResult receives what the
        // details screen returns. The delete test depends on that.
        assertEquals(opened.getComponent(), shadowOf(inbox.getActivity()).getNextStartedActivityForResult().intent.getComponent());

        inbox.getView().findViewById(R.id.fab).performClick();
        ArchivedNotificationsActivity archived = launch(nextStarted());
        int archivedCount = call(Api.erp_schoolWebsiteApi.GetUserNotifications + "?type=archived", "pageNumber", "1", "notificationsPerPage", "7")
                .optInt("recordsCount");
        RecyclerView archivedList = archived.findViewById(R.id.recycler_view);
        // The archived list shows at most one page. For example, 3 archived records give 3 rows
        // and 12 give 7.
        waitFor(() -> archivedList.getAdapter().getItemCount() == Math.min(7, archivedCount));
        assertTrue(archivedCount > 0);
        // After the archived list opens, the inbox's first row still opens the same first
        // notification with the same caller.
        rowAt(list, 0).performClick();
        opened = nextStarted();
        assertEquals(first.optInt("PK_Notification_Recipient_ID"), opened.getIntExtra("PK_Notification_Recipient_ID", 0));
        assertEquals("NotificationsFragment", opened.getStringExtra("caller"));
    }

    @Test
    public void refreshWhileAPageIsOnItsWayShowsEachRowOnce() {
        signIn("teacher", "teacher123");
        int first = call(Api.erp_schoolWebsiteApi.GetUserNotifications + "?prioritize=1", "pageNumber", "1", "notificationsPerPage", "7")
                .optJSONArray("Notifications").optJSONObject(0).optInt("PK_Notification_Recipient_ID");
        NotificationsFragment inbox = inbox();
        // A push refreshes the inbox before its first page has come back.
        EventBus.getDefault().post(new EventRefreshNotifications(null));
        replied();
        // Reads the fragment's private list by reflection, because the adapter count alone would
        // not show duplicates.
        List<Notification> rows = ReflectionHelpers.getField(inbox, "notificationsList");
        assertEquals(first, rows.get(0).PK_Notification_Recipient_ID);
        // Checks that no recipient id appears twice. For example, a page added twice would give 14
        // rows with only 7 distinct ids.
        assertEquals(rows.size(), rows.stream().map(n -> n.PK_Notification_Recipient_ID).distinct().count());
    }

    @Test
    public void detailsMarksSeenThenArchivesAndUnarchives() {
        signIn("teacher", "teacher123");
        // Recipient 1009 is the "Science fair" notification. Once it loads, the server record must
        // turn Is_Seen without any further click.
        NotificationDetailsActivity details = launch(details(1009, "NotificationsFragment"));
        waitFor(() -> ((TextView) details.findViewById(R.id.notification_title)).getText().toString().contains("Science fair"));
        waitFor(() -> stored(1009).optBoolean("Is_Seen"));

        // Archiving closes the screen with RESULT_OK and action "archive", the result the caller
        // uses to update its list, and the server flag changes.
        details.findViewById(R.id.archive_unarchive_notification).performClick();
        waitFor(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals("archive", shadowOf(details).getResultIntent().getStringExtra("action"));
        assertTrue(stored(1009).optBoolean("Is_Archived"));

        // The same notification is reopened as if from the archived list. The test waits for the
        // toggle to read "unarchive" before clicking, so the click takes the unarchive path.
        NotificationDetailsActivity again = launch(details(1009, "ArchivedNotificationsActivity"));
        TextView toggle = again.findViewById(R.id.text_archive_unarchive);
        waitFor(() -> toggle.getText().toString().equals(again.getString(R.string.unarchive_notification)));
        again.findViewById(R.id.archive_unarchive_notification).performClick();
        waitFor(again::isFinishing);
        assertEquals("unarchive", shadowOf(again).getResultIntent().getStringExtra("action"));
        assertFalse(stored(1009).optBoolean("Is_Archived"));
    }

    /** Archive, delete and OK on a notification that did not load (the server no longer has it) leave the inbox as it was. */
    @Test
    public void detailsThatDidNotLoadTakeArchiveDeleteAndOk() {
        signIn("teacher", "teacher123");
        NotificationsFragment inbox = inbox();
        RecyclerView list = inbox.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() >= 7);
        // Recipient 1999 is not on the server. The progress bar going away marks the end of the
        // load attempt.
        NotificationDetailsActivity details = launch(details(1999, "NotificationsFragment"));
        waitFor(() -> details.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        details.findViewById(R.id.archive_unarchive_notification).performClick();
        details.findViewById(R.id.delete_notification).performClick();
        settle();
        confirm();
        settle();
        // Neither archive nor a confirmed delete closes a screen whose notification never loaded.
        // Only the dismiss button finishes it.
        assertFalse(details.isFinishing());
        details.findViewById(R.id.dismiss_notification).performClick();
        assertTrue(details.isFinishing());
        int rows = list.getAdapter().getItemCount();
        // The details result is fed to the inbox with request code 1. The row count must stay the
        // same whatever result code and intent the screen set.
        inbox.onActivityResult(1, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /** Each notification type gets its own card: ping, text, link, app and parent appointment; others (chat) the raw one. */
    @Test
    public void detailsShowOneCardPerType() throws Exception {
        signIn("teacher", "teacher123");
        // Recipient 1004 is the ping type, whose card has no item_text view at all.
        assertEquals(null, card(1004).findViewById(R.id.item_text));
        View text = card(1001);
        assertEquals("Staff meeting on Sunday at 1:30 pm in the main hall.", ((TextView) text.findViewById(R.id.item_text)).getText().toString());
        assertEquals(View.VISIBLE, text.findViewById(R.id.item_text_share).getVisibility());
        View link = card(1002);
        assertEquals("New grading guide", ((TextView) link.findViewById(R.id.item_text)).getText().toString());
        link.findViewById(R.id.item_link_open).performClick();
        // The link button starts an intent whose data is the payload's URL, and the app card's
        // install button opens the store URI for the package.
        assertEquals("https://www.greenvalley.example/guide/en", nextStarted().getDataString());
        View appCard = card(1003);
        assertEquals("Attendance app", ((TextView) appCard.findViewById(R.id.item_text)).getText().toString());
        appCard.findViewById(R.id.item_app_install).performClick();
        assertEquals("market://details?id=example.school.attendance", nextStarted().getDataString());
        // The parent-appointment card builds its sentence from names in the appointments payload,
        // not from the notification title.
        assertEquals("Khaled Mansour booked a meeting about Adam Mansour.",
                ((TextView) card(1006).findViewById(R.id.item_text)).getText().toString());
        assertTrue(((TextView) card(1005).findViewById(R.id.item_text)).getText().toString().contains("Is there homework for tomorrow?"));
        // An appointment whose payload lacks the appointments object gets a card without a message.
        JSONObject bare = stored(1006);
        // Dropping the appointments key and binding a fresh adapter to the changed copy shows that
        // a missing key leaves the message empty without breaking the bind.
        bare.getJSONObject("Notification_Payload").remove("/android/eschool/parent/appointments");
        RecyclerView cards = (RecyclerView) card(1006).getParent();
        cards.setAdapter(new NotificationDetailsAdapter(List.of(new Notification(bare))));
        settle();
        assertEquals("", ((TextView) cards.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_text)).getText().toString());
    }

    /**
     * Opens the details for one recipient and returns the single card. The adapter must hold
     * exactly one item before the first position is read.
     */
    static View card(int recipientId) {
        NotificationDetailsActivity details = launch(details(recipientId, "NotificationsFragment"));
        RecyclerView cards = details.findViewById(R.id.recycler_view);
        waitFor(() -> cards.getAdapter().getItemCount() == 1);
        settle();
        return cards.getLayoutManager().findViewByPosition(0);
    }

    /** A notification type's icon key in its standard form draws its own glyph, not the fallback. */
    @Test
    public void iconKeysInStandardFormDrawTheirOwnGlyph() {
        // For each icon name, the expected value is the string resource named fa_icon_ plus the
        // name with hyphens turned into underscores, for example "sort-alpha-asc" to
        // fa_icon_sort_alpha_asc. getIdentifier gives 0 when no such resource exists. The icon
        // name is passed as the assertion message, so a failure names the icon.
        for (String name : List.of("facebook", "facebook-f", "facebook-official", "facebook-square", "fast-backward", "fast-forward", "fax",
                "sort", "sort-alpha-asc", "sort-alpha-desc", "sort-amount-asc", "sort-amount-desc", "sort-asc", "sort-desc", "sort-down",
                "sort-numeric-asc", "sort-numeric-desc", "sort-up"))
            assertEquals(name, app().getResources().getIdentifier("fa_icon_" + name.replace('-', '_'), "string", app().getPackageName()),
                    FontManager.StringToFa("fa fa-" + name));
    }

    /** Delete asks first; confirmed, the server drops it and the inbox removes the row. */
    @Test
    public void deleteAsksFirstThenLeavesInboxAndServer() {
        signIn("teacher", "teacher123");
        NotificationsFragment inbox = inbox();
        RecyclerView list = inbox.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() >= 7);
        // The "Winter break schedule" row is recipient 1008. Its intent is kept so its result can
        // later be delivered to the inbox.
        row(list, "Winter break schedule").performClick();
        Intent opened = nextStarted();
        NotificationDetailsActivity details = launch(opened);
        waitFor(() -> ((TextView) details.findViewById(R.id.notification_title)).getText().toString().contains("Winter break schedule"));

        details.findViewById(R.id.delete_notification).performClick();
        settle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        settle();
        assertFalse(details.isFinishing());
        assertNotNull(stored(1008));

        details.findViewById(R.id.delete_notification).performClick();
        settle();
        confirm();
        waitFor(details::isFinishing);
        // After a confirmed delete, the server answers this lookup with Status -1 instead of a
        // notification.
        assertEquals(-1, call(Api.erp_schoolWebsiteApi.GetUserNotificationByRecipientId, "notificationRecipientId", "1008").optInt("Status"));

        int rows = list.getAdapter().getItemCount();
        // receiveResult routes the details result back through the inbox's onActivityResult, which
        // must drop exactly one row and show the deleted message.
        shadowOf(inbox.getActivity()).receiveResult(opened, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        settle();
        assertEquals(rows - 1, list.getAdapter().getItemCount());
        assertTrue(shows(inbox.getActivity().getWindow().getDecorView(), inbox.getString(R.string.notification_deleted)));
    }

    /** Collects the events the messaging service posts. */
    public static class Posted {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(EventNotificationUpdateInstantMessageCount event) {
            events.add(event);
        }

        @Subscribe
        public void on(EventRefreshNotifications event) {
            events.add(event);
        }
    }

    /**
     * Builds a push of the given type with recipient id 9000 + type and a sent day of type % 28 +
     * 1. For example, type 1 gets the 2nd, type 7 the 8th and type 1000 the 21st, since 1000 % 28
     * is 20.
     */
    static RemoteMessage push(int type, String payload) {
        return new RemoteMessage.Builder("1@fcm.googleapis.com")
                .addData("PK_Notification_Recipient_ID", "" + (9000 + type)).addData("FK_Notification_Type_ID", "" + type)
                .addData("Notification_Title_En", "Pushed " + type).addData("Notification_Icon_Url", "")
                .addData("Sent_Date", String.format("2026-12-%02dT10:00:00.000", type % 28 + 1)).addData("Notification_Payload", payload).build();
    }

    /** Types 1, 2, 3, 4, 7 and 1000 post on their own channel; 7 refreshes the IM count, the rest the list; 5 shows nothing. */
    @Test
    public void pushShowsSystemNotificationPerType() {
        MainMessagingService service = Robolectric.buildService(MainMessagingService.class).create().get();
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        try {
            // For each type, exactly one notification is added, a channel named after the type
            // exists, an active notification uses that channel, and the first posted event matches
            // the type.
            for (int type : new int[]{1, 2, 3, 4, 7, 1000}) {
                int before = shadowOf(manager).size();
                // Cleared per type so index 0 is the event caused by this push alone.
                posted.events.clear();
                service.onMessageReceived(push(type, "{\"titleEn\":\"T\",\"messageEn\":\"M\",\"urlEn\":\"https://x.example\",\"packageAndroid\":\"a.b\",\"senderUserId\":201,\"message\":\"Hi\"}"));
                assertEquals(before + 1, shadowOf(manager).size());
                assertNotNull(manager.getNotificationChannel("" + type));
                assertTrue(Arrays.stream(manager.getActiveNotifications()).anyMatch(n -> n.getNotification().getChannelId().equals("" + type)));
                assertEquals(type == 7 ? EventNotificationUpdateInstantMessageCount.class : EventRefreshNotifications.class,
                        posted.events.get(0).getClass());
            }
            int before = shadowOf(manager).size();
            // Type 5 must add no system notification.
            service.onMessageReceived(push(5, "{}"));
            assertEquals(before, shadowOf(manager).size());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the collector on the
            // shared default bus for later tests.
            EventBus.getDefault().unregister(posted);
        }

        app().sendBroadcast(new Intent(app(), FcmNotificationReceiver.class));
        // The broadcast is only delivered once the main looper runs, and the receiver then starts
        // the messaging service.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainMessagingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /** Two text pushes that offer share and copy: each one's buttons hand on its own message. */
    @Test
    public void textPushesShareAndCopyTheirOwnMessage() {
        MainMessagingService service = Robolectric.buildService(MainMessagingService.class).create().get();
        // Two type-2 pushes with different recipient ids, 9101 and 9102. Each asks for share and
        // copy buttons.
        for (int day : new int[]{1, 2})
            service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com").addData("PK_Notification_Recipient_ID", "" + (9100 + day))
                    .addData("FK_Notification_Type_ID", "2").addData("Sent_Date", "2026-12-0" + day + "T10:00:00.000")
                    .addData("Notification_Payload", "{\"messageEn\":\"Trip day " + day + "\",\"share\":true,\"clipboard\":true}").build());
        StatusBarNotification[] shown = app().getSystemService(NotificationManager.class).getActiveNotifications();
        // Two active notifications means the second push did not replace the first.
        assertEquals(2, shown.length);
        for (StatusBarNotification n : shown) {
            String text = n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
            // Each notification has two actions, share and copy. Each action's saved intent must
            // carry that notification's own text, so one push's buttons never hand on the other's
            // message.
            assertEquals(2, n.getNotification().actions.length);
            for (android.app.Notification.Action action : n.getNotification().actions)
                assertEquals(text, shadowOf(action.actionIntent).getSavedIntent().getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void appointmentAlarmIsSetForItsTime() {
        // Two days ahead gives a trigger time in the future. The payload is an empty JSONObject
        // because only the scheduling is checked.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 2);
        Alarm.SetAlarm(app(), at, new JSONObject(), "/android/eschool/parent/appointments");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm fires at exactly the calendar's millisecond time, as RTC_WAKEUP, and its
        // PendingIntent targets AppointmentNotificationReceiver.
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(AppointmentNotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
