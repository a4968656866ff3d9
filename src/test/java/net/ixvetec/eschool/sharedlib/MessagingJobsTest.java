/*
 * Drives the teacher's chat screens end to end against the test server. A Party stands in for a
 * parent, with its own token, hub connection and HTTP posts, and logs each hub event it receives
 * as name[args]. Screens are launched through open, which shares one SignalRService per test and
 * records each controller. Assertions poll the UI through texts and row, which bind every adapter
 * position into fresh view holders, and through the server's per-user hub connection counts. The
 * counts saved before each test are the baseline connected compares against. After each test,
 * screens, services and hubs are torn down and the test waits for the counts to return to that
 * baseline.
 */
package net.ixvetec.eschool.sharedlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.stfalcon.chatkit.messages.MessageInput;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import net.ixvetec.eschool.AppTestCase;
import net.ixvetec.eschool.rbs_erp.activities.Shared.EmployeeMainActivity;
import net.ixvetec.eschool.rbs_erp.adapters.MainActivityPagerAdapter;
import net.ixvetec.eschool.sharedlib.activities.ContactParentActivity;
import net.ixvetec.eschool.sharedlib.activities.ImagesPreviewActivity;
import net.ixvetec.eschool.sharedlib.activities.Teacher.TeacherAnnouncementInstantMessagesActivity;
import net.ixvetec.eschool.sharedlib.activities.UserInstantMessageActivity;
import net.ixvetec.eschool.sharedlib.activities.UserInstantMessageProfileActivity;
import net.ixvetec.eschool.sharedlib.events.EventSignalRBroadmyowncastMessage;
import net.ixvetec.eschool.sharedlib.events.EventSignalRConnectionStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventSignalRUserStartedTyping;
import net.ixvetec.eschool.sharedlib.fragments.IMFragment;
import net.ixvetec.eschool.sharedlib.fragments.RecentIMFragment;
import net.ixvetec.eschool.sharedlib.fragments.UserInstantMessageFragment;
import net.ixvetec.eschool.sharedlib.messaging.SignalRService;
import net.ixvetec.eschool.sharedlib.models.RecentImUser;
import net.ixvetec.eschool.sharedlib.models.SignalRMessage;
import net.ixvetec.eschool.sharedlib.models.SignalRStatus;
import net.ixvetec.eschool.sharedlib.models.UI.Tab;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.InstantMessagingHelper;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * J19-J27: the teacher's chat screens against the replacement server and its hub; the other party is a parent
 * signed in on their own device (a hub connection of their own and the server's routes).
 */
public class MessagingJobsTest extends AppTestCase {
    /**
     * Controllers in launch order, paused, stopped and destroyed after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * SignalRService instances started for the test and destroyed after it.
     */
    private final List<SignalRService> services = new ArrayList<>();
    /**
     * Hub connections of Party objects, stopped after the test.
     */
    private final List<HubConnection> hubs = new ArrayList<>();
    /**
     * Hub connection count per user id before the test. connected() only counts connections made
     * above this baseline.
     */
    private final Map<Integer, Integer> connectionsBefore = new HashMap<>();

    @Before
    public void countConnections() {
        // These are the user ids the tests pass to connected(). An id missing from this map would
        // make connected() throw when it unboxes null.
        for (int user : new int[]{101, 201, 202}) connectionsBefore.put(user, server.hubConnections(user));
    }

    @After
    public void closeEverything() {
        settle(); // delayed starts (the home menu's 500 ms one) run while their screens are still there
        for (ActivityController<?> c : opened) {
            // Only screens still at STARTED or later are paused and stopped, because a test may
            // already have stopped one (the shell in the notification test). Every controller is
            // then destroyed.
            if (((LifecycleOwner) c.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) c.pause().stop();
            c.destroy();
        }
        // Destroying the services and stopping the hubs closes their connections. The final wait
        // holds until each tracked user's count is back at the baseline.
        services.forEach(SignalRService::onDestroy);
        hubs.forEach(HubConnection::stop);
        waitFor(() -> connectionsBefore.keySet().stream().allMatch(u -> server.hubConnections(u) == connectionsBefore.get(u)));
    }

    /** J19. */
    @Test
    public void recentConversationsOpenTheParentChatAndTheFabPicksAClass() {
        signIn("teacher", "teacher123");
        EmployeeMainActivity shell = open(EmployeeMainActivity.class, new Intent(app(), EmployeeMainActivity.class)).get();
        RecentIMFragment recent = fragment(shell, RecentIMFragment.class);
        ExpandableListView list = recent.getView().findViewById(R.id.recent_ims_expandable_list_view);
        // getChild(0, 0) below needs at least one group, so the wait comes first.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        RecentImUser first = (RecentImUser) list.getExpandableListAdapter().getChild(0, 0);
        // performItemClick takes a flat list position, so the packed position of group 0, child 0
        // is converted first. The click should start ContactParentActivity with that
        // conversation's ids and name.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);

        Intent chat = nextStarted();
        assertEquals(ContactParentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("teacher", chat.getStringExtra("caller"));
        assertEquals(first.User_ID, chat.getIntExtra("PK_Parent_ID", 0));
        assertEquals(first.User_Display_Name, chat.getStringExtra("Parent_Name"));
        assertEquals(first.Teacher_Class_ID, chat.getIntExtra("FK_Teacher_Class_ID", 0));
        // The floating action button's result is a fragment with this tag added to the shell's
        // fragment manager.
        recent.getView().findViewById(R.id.fab).performClick();
        waitFor(() -> shell.getSupportFragmentManager().findFragmentByTag("TeacherClassesPickerFragment") != null);
    }

    /** J20, J21: messages, typing, seen marks and presence move between the teacher's open chat and the parent; a lost picture is re-uploaded. */
    @Test
    public void chatWithAParentMovesMessagesTypingSeenMarksAndPresenceThroughTheHub() throws Exception {
        signIn("teacher", "teacher123");
        Party parent2 = new Party("parent2", 202);
        // Created before the screen opens, so the history the chat loads already holds the message
        // whose picture is re-uploaded at the end.
        lostPicture("Worksheet for Nour", Api.erp_schoolWebsiteApi.InsertInstantMessageWithAttachmentReferenceAndNotification, "receiverId", "202", "teacherClassId", "12");
        ContactParentActivity screen = open(ContactParentActivity.class, new Intent(app(), ContactParentActivity.class)
                .putExtra("caller", "teacher").putExtra("PK_Parent_ID", 202).putExtra("Parent_Name", "Mona Youssef")
                .putExtra("Parent_Email", "").putExtra("FK_Teacher_Class_ID", 12).putExtra("Email_Title", "Title")).get();
        UserInstantMessageFragment fragment = fragment(screen, UserInstantMessageFragment.class);
        View chat = fragment.getView();
        RecyclerView list = chat.findViewById(R.id.chat_messages_list);
        TextView presence = screen.findViewById(R.id.tv_parent_subject);
        // The chat counts as ready when the parent's earlier message shows and presence reads
        // Online. The parent's hub must also have received allmessagesseen with 101, and the
        // teacher's own hub connection must be up.
        waitFor(() -> texts(list).contains("Can Nour retake the quiz?") && presence.getText().toString().equals("Online")
                && parent2.got("allmessagesseen[101]") && connected(101));

        // The input's children are used by index: 0 is the attachment button, 1 the text field and
        // 2 the send button.
        MessageInput input = chat.findViewById(R.id.input);
        ((EditText) input.getChildAt(1)).setText("See you on Monday");
        // Setting text alone, without sending, makes the parent's hub receive userstartedtyping
        // from 101.
        waitFor(() -> parent2.got("userstartedtyping[101]"));
        input.getChildAt(2).performClick();
        // Events are stored as name plus Arrays.toString(args), so this prefix matches a
        // broadcastMessage whose first two arguments are the text and sender 101.
        waitFor(() -> texts(list).contains("See you on Monday") && parent2.got("broadcastMessage[\"See you on Monday\", 101,"));

        // The parent calls the hub method directly with itself as sender and the teacher as
        // receiver, bypassing the HTTP routes.
        parent2.proxy.invoke("UserStartTyping", 202, 101);
        waitFor(() -> chat.findViewById(R.id.chat_messages_typing_indicator_layout).getVisibility() == View.VISIBLE);
        assertEquals("Mona Youssef is typing…", ((TextView) chat.findViewById(R.id.chat_messages_typing_indicator_text)).getText().toString());

        // The message goes through the HTTP route. Because the chat is open, the teacher's side
        // answers with messageseen, which the parent's hub records.
        parent2.post("InsertInstantMessageWithAttachmentReferenceAndNotification", "receiverId=101&teacherClassId=12&message=Monday+works");
        waitFor(() -> texts(list).contains("Monday works") && parent2.got("messageseen[101, "));
        parent2.post("MarkAllMessagesSeenWithNotification", "receiverId=101");
        // The seen mark is identified by the drawable's resource id. After the parent marks all
        // messages seen, the teacher's sent row should show ic_done_all_positive_color_18dp.
        waitFor(() -> shadowOf(((ImageView) row(list, "See you on Monday").findViewById(R.id.messageSeenStatus)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_done_all_positive_color_18dp);

        parent2.hub.stop();
        // startsWith allows more text after "Offline" in the subtitle.
        waitFor(() -> presence.getText().toString().startsWith("Offline"));
        screen.findViewById(R.id.toolbar_layout).performClick();
        Intent profileIntent = nextStarted();
        // The toolbar tap starts the profile screen for user 202, which is opened next to check
        // that it loads the name.
        assertEquals(202, profileIntent.getIntExtra("userId", 0));
        Activity profile = open(UserInstantMessageProfileActivity.class, profileIntent).get();
        waitFor(() -> ((TextView) profile.findViewById(R.id.profile_name)).getText().toString().equals("Mona Youssef"));
        // The fragment receives the preview result directly, as the chat fragment is the one that
        // started the pick.
        reupload(list, "Worksheet for Nour", data -> fragment.onActivityResult(InstantMessagingHelper.Image_PREVIEW_CODE, Activity.RESULT_OK, data));
    }

    /** J21: typing before the chat service is bound; new pictures after a lost picture's picker was left. */
    @Test
    public void typingBeforeTheServiceIsBoundAndAPictureAfterALeftReupload() throws Exception {
        signIn("teacher", "teacher123");
        lostPicture("Seating plan", Api.erp_schoolWebsiteApi.InsertInstantMessageWithAttachmentReferenceAndNotification, "receiverId", "201", "teacherClassId", "11");
        // A bare AppCompatActivity hosts the fragment. The text is set before the wait, so typing
        // happens before the service is bound and the history has loaded.
        AppCompatActivity host = open(AppCompatActivity.class, new Intent(app(), AppCompatActivity.class)).get();
        UserInstantMessageFragment chat = UserInstantMessageFragment.newInstance(201, "Khaled Mansour", 11);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
        MessageInput input = chat.getView().findViewById(R.id.input);
        ((EditText) input.getChildAt(1)).setText("Hello");
        RecyclerView list = chat.getView().findViewById(R.id.chat_messages_list);
        waitFor(() -> texts(list).contains("Seating plan") && connected(101));

        // Tapping the lost picture row starts a re-upload pick. The attach tap that follows leaves
        // it for an ordinary new attachment.
        row(list, "Seating plan").performClick();
        input.getChildAt(0).performClick();
        // The result returned after that must arrive as a new message with its caption, "Class
        // trip".
        chat.onActivityResult(InstantMessagingHelper.Image_PREVIEW_CODE, Activity.RESULT_OK, new Intent()
                .putExtra("imagesPathsArray", new String[]{picture("trip.png")}).putExtra("imagesMessagesArray", new String[]{"Class trip"}));
        waitFor(() -> texts(list).contains("Class trip"));
    }

    /** J22 (and the J4/J19 count): a message for a chat that is not open raises the IM notification and count; the tap opens the chat. */
    @Test
    public void messageToAClosedChatNotifiesCountsAndTheTapOpensTheChatScreen() throws Exception {
        signIn("teacher", "teacher123");
        Party parent2 = new Party("parent2", 202);
        ActivityController<EmployeeMainActivity> shell = open(EmployeeMainActivity.class, new Intent(app(), EmployeeMainActivity.class));
        // Tab 2's custom view carries the count badge read below.
        TextView imCount = ((TabLayout) shell.get().findViewById(R.id.teacher_main_activity_sliding_tabs)).getTabAt(2)
                .getCustomView().findViewById(R.id.tv_count);
        // The unread total is read with the teacher's token before the parent sends, so after one
        // new message the badge must show unread + 1.
        int unread = post(TokenAttributes.getToken(app()), "GetRecentInstantMessagesOfUser", "")
                .getJSONObject("Overall_Messages_Count").getInt("Total_Unread_Messages_Count");
        waitFor(() -> connected(101));
        parent2.post("InsertInstantMessageWithAttachmentReferenceAndNotification", "receiverId=101&teacherClassId=12&message=Is+the+trip+on+Friday%3F");
        // notified waits for a posted notification whose EXTRA_TEXT equals the message.
        android.app.Notification notification = notified("Is the trip on Friday?");
        waitFor(() -> imCount.getVisibility() == View.VISIBLE && imCount.getText().toString().equals(String.valueOf(unread + 1)));

        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, which is
        // what a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("NotificationPopup", tap.getStringExtra("caller"));
        // The shell is stopped first so that the chat opened from the tap is the screen in front.
        shell.pause().stop();
        UserInstantMessageActivity chat = open(UserInstantMessageActivity.class, tap).get();
        RecyclerView list = chat.findViewById(R.id.chat_messages_list);
        TextView presence = chat.findViewById(R.id.toolbar_subtitle);
        assertEquals("Mona Youssef", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        waitFor(() -> texts(list).contains("Is the trip on Friday?") && presence.getText().toString().equals("Online"));

        // A message from the other parent, for class 11, raises its own notification but must not
        // appear in this chat, which is with user 202 in class 12.
        post(server.issueToken("parent", Api.software.Eschool_Android), "InsertInstantMessageWithAttachmentReferenceAndNotification",
                "receiverId=101&teacherClassId=11&message=Adam+is+sick+today");
        notified("Adam is sick today");
        assertFalse(texts(list).contains("Adam is sick today"));
        parent2.hub.stop();
        waitFor(() -> presence.getText().toString().startsWith("Offline"));
    }

    /** J23: the server keeps a copy for each parent of the class; a lost picture is re-uploaded. */
    @Test
    public void classAnnouncementReachesEveryParentOfTheClass() throws Exception {
        signIn("teacher", "teacher123");
        // The announcement route is keyed by class 11 and parent type 0.
        lostPicture("Worksheet for 5-A", Api.erp_schoolWebsiteApi.InsertTeacherClassInstantMessageWithAttachmentReferenceAndNotification, "teacherClassId", "11", "parentTypeId", "0");
        TeacherAnnouncementInstantMessagesActivity screen = open(TeacherAnnouncementInstantMessagesActivity.class,
                new Intent(app(), TeacherAnnouncementInstantMessagesActivity.class).putExtra("teacherClassId", 11).putExtra("className", "5-A")).get();
        RecyclerView list = screen.findViewById(R.id.chat_messages_list);
        waitFor(() -> texts(list).contains("Reminder: math test on Wednesday.") && connected(101));
        MessageInput input = screen.findViewById(R.id.input);
        ((EditText) input.getChildAt(1)).setText("Sports day is on Sunday");
        input.getChildAt(2).performClick();
        waitFor(() -> texts(list).contains("Sports day is on Sunday"));
        // Each parent fetches its own history with teacher 101 in class 11, using its own token,
        // and both must contain the announcement.
        for (String parent : new String[]{"parent", "parent2"}) {
            JSONObject history = post(server.issueToken(parent, Api.software.Eschool_Android),
                    "GetInstantMessagesOfUserWithTeacherClassDetails", "receiverId=101&teacherClassId=11");
            assertTrue(parent, history.getJSONArray("Messages").toString().contains("Sports day is on Sunday"));
        }
        // Here the activity itself started the pick, so the result is delivered with
        // callOnActivityResult on the screen.
        reupload(list, "Worksheet for 5-A", data -> shadowOf(screen).callOnActivityResult(InstantMessagingHelper.Image_PREVIEW_CODE, Activity.RESULT_OK, data));
    }

    /** J22, J23: typing before the chat service is bound; after a re-upload whose pick was cancelled, attaching is a new send again. */
    @Test
    public void chatScreensTakeEarlyTypingAndACancelledReupload() throws Exception {
        signIn("teacher", "teacher123");
        lostPicture("Map for Nour", Api.erp_schoolWebsiteApi.InsertInstantMessageWithAttachmentReferenceAndNotification, "receiverId", "202", "teacherClassId", "12");
        lostPicture("Map for 5-A", Api.erp_schoolWebsiteApi.InsertTeacherClassInstantMessageWithAttachmentReferenceAndNotification, "teacherClassId", "11", "parentTypeId", "0");
        // Started here as open() would, because this screen is built step by step instead of
        // through open.
        if (services.isEmpty()) services.add(hostSignalRService());
        // Only create and start run here. The text is set before postCreate and resume, so typing
        // happens before the screen is fully up. The controller is added to opened by hand to get
        // the usual teardown.
        ActivityController<UserInstantMessageActivity> chat = Robolectric.buildActivity(UserInstantMessageActivity.class, new Intent(app(), UserInstantMessageActivity.class)
                .putExtra("receiverUserId", 202).putExtra("userName", "Mona Youssef").putExtra("teacherClassId", 12)
                .putExtra("senderPhotoUrl", server.baseUrl() + "/DynamicImages/user_202.png").putExtra("caller", "NotificationPopup")).create().start();
        ((EditText) ((MessageInput) chat.get().findViewById(R.id.input)).getChildAt(1)).setText("Hel");
        opened.add(chat.postCreate(null).resume().visible());
        Activity announcement = open(TeacherAnnouncementInstantMessagesActivity.class, new Intent(app(), TeacherAnnouncementInstantMessagesActivity.class)
                .putExtra("teacherClassId", 11).putExtra("className", "5-A")).get();

        for (Activity screen : new Activity[]{chat.get(), announcement}) {
            RecyclerView list = screen.findViewById(R.id.chat_messages_list);
            String lost = screen == announcement ? "Map for 5-A" : "Map for Nour";
            waitFor(() -> texts(list).contains(lost));
            row(list, lost).performClick();
            // A pick started from a lost picture's row allows exactly one image.
            Intent replacement = galleryPick();
            assertEquals(1, replacement.getIntExtra("com.sangcomz.fishbun.MaxCount", 0));
            // A cancelled result with null data stands for leaving the picker. After that, the
            // attach button must start an ordinary pick allowing 50 images.
            shadowOf(screen).receiveResult(replacement, Activity.RESULT_CANCELED, null);
            ((MessageInput) screen.findViewById(R.id.input)).getChildAt(0).performClick();
            assertEquals(50, galleryPick().getIntExtra("com.sangcomz.fishbun.MaxCount", 0));
        }
    }

    /** J21-J23 rule: the server's IsChatEnabled=false hides the input and shows its reason. */
    @Test
    public void chatsTheServerClosesHideTheInputAndShowWhy() {
        signIn("teacher", "teacher123");
        // Receiver 102 with class 0, and class 14 on the next screen, are cases where the server
        // sets IsChatEnabled to false. Each screen must show its reason and hide the input.
        UserInstantMessageActivity chat = open(UserInstantMessageActivity.class, new Intent(app(), UserInstantMessageActivity.class)
                .putExtra("receiverUserId", 102).putExtra("userName", "Omar Nasser").putExtra("teacherClassId", 0)
                .putExtra("senderPhotoUrl", server.baseUrl() + "/DynamicImages/omar.png").putExtra("caller", "NotificationPopup")).get();
        TeacherAnnouncementInstantMessagesActivity otherClass = open(TeacherAnnouncementInstantMessagesActivity.class,
                new Intent(app(), TeacherAnnouncementInstantMessagesActivity.class).putExtra("teacherClassId", 14).putExtra("className", "5-A")).get();
        for (Activity screen : new Activity[]{chat, otherClass}) {
            TextView why = screen.findViewById(R.id.tvChatMessageIsDisabled);
            waitFor(() -> why.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.input).getVisibility());
        }
        assertEquals("Chat is open only between teachers and the parents of their students",
                ((TextView) chat.findViewById(R.id.tvChatMessageIsDisabled)).getText().toString());
        assertEquals("Only the class teacher can message the class",
                ((TextView) otherClass.findViewById(R.id.tvChatMessageIsDisabled)).getText().toString());
    }

    /** J24, with the app start's native graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesPreviewReturnsPathsAndCaptionsWithFileNamesForEmptyOnes() throws IOException {
        List<String> images = Arrays.asList(picture("trip1.png"), picture("trip2.png"));
        // Record id 0 makes this a new send, with a caption field.
        ImagesPreviewActivity preview = Robolectric.buildActivity(ImagesPreviewActivity.class,
                IntentManager.imagePreviewer(app(), images, 0)).setup().get();
        Button confirm = preview.findViewById(R.id.btn_confirm);
        // Confirm stays disabled until the images are ready, so the test waits on it before
        // clicking.
        waitFor(confirm::isEnabled);
        ((EditText) preview.findViewById(R.id.etImageMessage)).setText("Our class trip");
        // The typed caption goes with the first image. The second is left empty, so its caption
        // comes back as its file name.
        confirm.performClick();

        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        String[] paths = result.getStringArrayExtra("imagesPathsArray");
        String[] captions = result.getStringArrayExtra("imagesMessagesArray");
        assertEquals(2, paths.length);
        assertEquals("Our class trip", captions[0]);
        assertEquals(new File(paths[1]).getName(), captions[1]);
        ImagesPreviewActivity reupload = Robolectric.buildActivity(ImagesPreviewActivity.class,
                IntentManager.imagePreviewer(app(), images.subList(0, 1), 42)).setup().get();
        assertEquals(View.GONE, reupload.findViewById(R.id.etImageMessage).getVisibility());
        waitFor(((Button) reupload.findViewById(R.id.btn_confirm))::isEnabled); // its compression ends within the test
    }

    /** J24: a delete before any image is ready, a delete while later ones compress and an unreadable image. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesPreviewTakesEarlyDeletesAndUnreadableImages() throws IOException {
        TestScheduler io = new TestScheduler();
        // With the TestScheduler standing in for RxJava's io scheduler, compression runs only when
        // triggerActions is called. That lets the test delete images between steps. reset in the
        // finally block restores the normal schedulers for other tests.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            File notes = new File(app().getCacheDir(), "notes.png");
            // A file with a .png name whose bytes are text, used as the unreadable image.
            Files.write(notes.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
            ImagesPreviewActivity preview = Robolectric.buildActivity(ImagesPreviewActivity.class, IntentManager.imagePreviewer(app(),
                    Arrays.asList(picture("map1.png"), picture("map2.png"), notes.getPath(), picture("map3.png")), 0)).setup().get();
            // Runs the io work queued so far, then idles the main looper so the results reach the
            // screen.
            Runnable compressNext = () -> {
                io.triggerActions();
                shadowOf(Looper.getMainLooper()).idle();
            };
            // The first delete comes before any compression has run.
            shadowOf(preview).clickMenuItem(R.id.delete);
            compressNext.run();
            compressNext.run();
            shadowOf(preview).clickMenuItem(R.id.delete);
            compressNext.run();
            compressNext.run();
            Button confirm = preview.findViewById(R.id.btn_confirm);
            // Once all queued work has run, confirm is enabled and the progress bar is gone.
            assertTrue(confirm.isEnabled());
            assertEquals(View.GONE, preview.findViewById(R.id.progress_bar).getVisibility());
            confirm.performClick();
            String[] paths = shadowOf(preview).getResultIntent().getStringArrayExtra("imagesPathsArray");
            // Of the four inputs, only map2.png and map3.png come back, in their original order.
            assertEquals(Arrays.asList("map2.png", "map3.png"), Arrays.asList(new File(paths[0]).getName(), new File(paths[1]).getName()));
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** J25. */
    @Test
    public void signalRServiceConnectsAsTheUserAndTurnsHubEventsIntoEvents() {
        signIn("teacher", "teacher123");
        Recorder events = new Recorder();
        // Registered before the service starts so that the first connection status event is not
        // missed.
        EventBus.getDefault().register(events);
        try {
            // The service is started directly here, without any screen, to test it on its own.
            services.add(hostSignalRService());
            waitFor(() -> events.status != null && connected(101));
            assertEquals(SignalRStatus.connectionStatuses.Connected, events.status.connectionStatus);
            // The server pushes these hub events to user 101's connection, and the service turns
            // them into EventBus events that Recorder stores.
            server.hubPush(101, "userstartedtyping", 202);
            server.hubPush(101, "broadmyowncastMessage", "Noted", 202, 77, null);
            waitFor(() -> events.typist == 202 && events.own != null);
            assertEquals("Noted", events.own.content);
            // The second pushed argument, 202, comes back as recieverId.
            assertEquals(202, events.own.recieverId);
        } finally {
            // Unregistered in finally so that a failed wait does not leave the subscriber on the
            // default bus for later tests.
            EventBus.getDefault().unregister(events);
        }
    }

    /** J26 through the chat screen: allowed types, insert with attachment reference, upload 4711 to 4713. */
    @Test
    public void fileAttachmentIsOfferedUploadedAndReachesTheParent() throws Exception {
        signIn("teacher", "teacher123");
        Party parent2 = new Party("parent2", 202);
        UserInstantMessageActivity chat = open(UserInstantMessageActivity.class, new Intent(app(), UserInstantMessageActivity.class)
                .putExtra("receiverUserId", 202).putExtra("userName", "Mona Youssef").putExtra("teacherClassId", 12)
                .putExtra("senderPhotoUrl", server.baseUrl() + "/DynamicImages/user_202.png").putExtra("caller", "NotificationPopup")).get();
        RecyclerView list = chat.findViewById(R.id.chat_messages_list);
        waitFor(() -> texts(list).contains("Can Nour retake the quiz?") && connected(101));

        ((MessageInput) chat.findViewById(R.id.input)).getChildAt(0).performClick();
        // The attach button opens a MaterialDialog that offers exactly Picture and File.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(Arrays.asList("Picture", "File"), ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems());
        File homework = new File(app().getCacheDir(), "homework.txt");
        Files.write(homework.toPath(), "page 42".getBytes(StandardCharsets.UTF_8));
        // onFileSelection is called directly instead of going through a file chooser. "page 42" is
        // 7 bytes in UTF-8, which is why the row's details must read "7 B".
        chat.onFileSelection(null, homework);
        waitFor(() -> texts(list).contains("homework.txt")
                && "7 B".equals(((TextView) row(list, "homework.txt").findViewById(R.id.tvAttachmentDetails)).getText().toString())
                && parent2.got("attachmentStatusChanged[101, "));
        // The payload is printed as a JSON string inside args, hence the escaped quotes. An
        // attachmentStatusChanged event must carry FileUploadStatusId 4713.
        assertTrue(parent2.events.stream().anyMatch(e -> e.startsWith("attachmentStatusChanged") && e.contains("\\\"FileUploadStatusId\\\":4713")));
    }

    /** J27. */
    @Test
    public void firebaseChatStubShowsAndItsButtonsDoNothing() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // getItem(0) of a pager built with one chat tab must yield an IMFragment.
        Fragment page = new MainActivityPagerAdapter(host.getSupportFragmentManager(), host,
                Arrays.asList(new Tab("chat", "Chat", "fa fa-comments-o", 0))).getItem(0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertTrue(page instanceof IMFragment);
        EditText text = page.getView().findViewById(R.id.messageEditText);
        Button send = page.getView().findViewById(R.id.sendButton);
        text.setText("   ");
        // Whitespace-only text leaves send disabled.
        assertFalse(send.isEnabled());
        text.setText("Hello");
        send.performClick();
        page.getView().findViewById(R.id.photoPickerButton).performClick();
        assertEquals("Hello", text.getText().toString());
        // Neither button clears the text or starts any activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Launches a screen as the system would, all screens sharing one SignalRService for the signed-in user. */
    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // One SignalRService is shared by every screen of a test. setup() runs create, start,
        // postCreate, resume and visible.
        if (services.isEmpty()) services.add(hostSignalRService());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    private boolean connected(int user) {
        // A connection counts only if the server shows more than the baseline saved before this
        // test.
        return server.hubConnections(user) > connectionsBefore.get(user);
    }

    private static android.app.Notification notified(String text) {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // A one-element array lets the lambda store its result. If several notifications match,
        // the last one seen wins.
        android.app.Notification[] found = new android.app.Notification[1];
        waitFor(() -> {
            for (android.app.Notification n : shadowOf(manager).getAllNotifications())
                if (text.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) found[0] = n;
            return found[0] != null;
        });
        return found[0];
    }

    /** A message of the teacher's with a picture whose upload failed, and whose file is no longer on the phone. */
    private static void lostPicture(String text, String insertRoute, String... keyValues) {
        // keyValues must come as key, value pairs. The message text and attachment details, which
        // point to a path not on the device, are appended the same way.
        List<String> params = new ArrayList<>(Arrays.asList(keyValues));
        params.addAll(List.of("message", text, "attachmentDetailsJson", "{\"FileNameAndExtension\":\"sheet.png\",\"FileDescriptionEn\":\"/gone/sheet.png\"}"));
        // optInt gives 0 when the insert returns no InsertedRecordId. The upload call then records
        // an attachment for that id without a file.
        int id = call(insertRoute, params.toArray(new String[0])).optInt("InsertedRecordId");
        call(Api.erp_schoolWebsiteApi.UploadInstantMessageAttachment, "instantMessageId", "" + id, "attachmentJson", "{\"FileNameAndExtension\":\"sheet.png\"}");
    }

    /** Chooses Picture, then Gallery, in the attachment dialogs and gives the picker the screen started. */
    private static Intent galleryPick() {
        // The dialog must be showing and offer Picture before choose can pick by label, first
        // Picture and then Gallery.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().contains("Picture"));
        WallJobsTest.choose("Picture");
        WallJobsTest.choose("Gallery");
        return nextStarted();
    }

    /** Taps the lost picture's message and hands a new picture back as the preview does: the row first shows it uploading. */
    private static void reupload(RecyclerView list, String text, Consumer<Intent> preview) throws IOException {
        // The observer records the row's attachment text on every item change. The short-lived
        // loading state is caught even if the upload finishes before the next poll.
        List<String> shown = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                shown.add(((TextView) row(list, text).findViewById(R.id.tvAttachmentDetails)).getText().toString());
            }
        });
        row(list, text).performClick();
        preview.accept(new Intent().putExtra("imagesPathsArray", new String[]{picture("sheet.png")}).putExtra("imagesMessagesArray", new String[]{""}));
        // The re-upload counts as started once the attachment_loading string has been recorded at
        // least once.
        waitFor(() -> shown.contains(app().getString(R.string.attachment_loading)));
    }

    /** The chat rows as their view holders draw them. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<View> rows(RecyclerView list) {
        // Every position is bound into a new view holder, so rows are found even if the
        // RecyclerView has not laid them out. Each call creates one holder per item.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Every row type must contain messageText, or the cast and getText would throw.
        for (View row : rows(list)) texts.add(((TextView) row.findViewById(R.id.messageText)).getText().toString());
        return texts;
    }

    private static View row(RecyclerView list, String text) {
        // indexOf returns -1 for a text that is not shown, and get(-1) then throws, failing the
        // caller.
        return rows(list).get(texts(list).indexOf(text));
    }

    private static String picture(String name) throws IOException {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap encoded as PNG, which ignores the quality value. A file with the
            // same name in the cache is overwritten.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A school-website route called as the user whose session token is given. */
    private static JSONObject post(String token, String route, String form) throws Exception {
        // Posts the form body with the session token as a cookie and parses the reply as JSON. On
        // an error status, getInputStream throws IOException.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/eschool/SchoolWebsiteWebService.asmx/" + route).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "token=" + token);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The other side of a chat: a parent on their own phone, whose hub connection records each event as name[args]. */
    private class Party {
        final String token;
        final HubConnection hub;
        final HubProxy proxy;
        final Queue<String> events = new ConcurrentLinkedQueue<>();

        Party(String user, int id) {
            token = server.issueToken(user, Api.software.Eschool_Android);
            // The connection's query string carries the user id and token, so the server can tell
            // which user the connection belongs to.
            hub = new HubConnection(server.baseUrl() + "/", "im=" + id + "&token=" + token, true, null);
            proxy = hub.createHubProxy("ChatHubs");
            for (String event : new String[]{"broadcastMessage", "userstartedtyping", "allmessagesseen", "messageseen", "attachmentStatusChanged"})
                proxy.subscribe(event).addReceivedHandler(args -> events.add(event + Arrays.toString(args)));
            // Added to hubs before start, so teardown stops the connection even if the wait below
            // fails.
            hubs.add(hub);
            hub.start(new ServerSentEventsTransport(null));
            waitFor(() -> connected(id));
        }

        /**
         * Compares prefixes of the name[args] strings, so a test can match an event by its name
         * and first arguments.
         */
        boolean got(String prefix) {
            return events.stream().anyMatch(e -> e.startsWith(prefix));
        }

        /**
         * Calls the outer post with this party's token, so routes run as this parent.
         */
        JSONObject post(String route, String form) throws Exception {
            return MessagingJobsTest.post(token, route, form);
        }
    }

    /**
     * Keeps the last event of each kind. The fields are volatile because the handlers run on the
     * posting thread while the test polls them from its own.
     */
    public static class Recorder {
        volatile SignalRStatus status;
        volatile int typist;
        volatile SignalRMessage own;

        @Subscribe
        public void on(EventSignalRConnectionStatusChanged event) {
            status = event.getObject();
        }

        @Subscribe
        public void on(EventSignalRUserStartedTyping event) {
            typist = event.getSenderUserId();
        }

        @Subscribe
        public void on(EventSignalRBroadmyowncastMessage event) {
            own = event.getObject();
        }
    }
}
