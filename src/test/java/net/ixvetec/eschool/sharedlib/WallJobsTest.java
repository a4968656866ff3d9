/*
 * Drives the class-wall screens end to end under Robolectric against a running local server: the
 * teacher, parent and student feeds, the new-post screen, the post-and-comments screen, likes, and
 * picture loading. Each test signs in, opens a screen, and acts through real views and dialogs. It
 * then waits for the server's answers to reach the lists before checking the adapters' WallPost
 * items. The static helpers find views by their exact text, read posts back out of either wall
 * adapter, and pace the main looper so a load can be caught half-way, with page 2 in flight.
 * Several tests post fresh rows to the server, so text is often made unique with System.nanoTime.
 */
package net.ixvetec.eschool.sharedlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import net.ixvetec.eschool.rbs_erp.activities.Shared.EmployeeMainActivity;
import net.ixvetec.eschool.sharedlib.activities.Teacher.NewWallPostActivity;
import net.ixvetec.eschool.sharedlib.activities.Teacher.TeacherClassActivity;
import net.ixvetec.eschool.sharedlib.adapters.ClassStories.WallPostsAdapter;
import net.ixvetec.eschool.sharedlib.adapters.ClassStories.WallPostsClassDetailsAdapter;
import net.ixvetec.eschool.sharedlib.events.EventPassJsonArray;
import net.ixvetec.eschool.sharedlib.events.EventPassJsonObject;
import net.ixvetec.eschool.sharedlib.fragments.ClassStories.ParentClassesStoriesFragment;
import net.ixvetec.eschool.sharedlib.fragments.ClassStories.StudentClassStoriesFragment;
import net.ixvetec.eschool.sharedlib.fragments.ClassStories.TeacherClassesStoriesFragment;
import net.ixvetec.eschool.sharedlib.fragments.ClassStories.TeacherClassesStoriesMainFragment;
import net.ixvetec.eschool.sharedlib.models.WallPost;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** J13-J18 and J48: the class wall feeds, new post, post screen, likes, and the pictures they load. */
@Config(qualifiers = "w411dp-h2000dp")
public class WallJobsTest extends EschoolTestCase {

    /** The view under root that shows the text, or null. */
    static View find(View root, String text) {
        // Searches depth-first in child order and returns the first match, so when two views show
        // the same text the earlier one in the tree wins; the match is exact equality, not
        // containment.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        // Leaf views that are not TextViews end the search on this branch with null.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The shown row of a list that holds the text, or null. */
    static View row(RecyclerView list, String text) {
        // The list's children can lag behind its adapter until pending work runs, so the looper is
        // settled before the scan.
        settle();
        // Only rows currently attached as children are scanned, so an item scrolled off screen is
        // not found even when the adapter holds it.
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        return null;
    }

    static void tap(RecyclerView list, String text) {
        View row = row(list, text);
        // The missing text becomes the failure message, which names the row that was expected.
        if (row == null) fail(text);
        row.performClick();
        // Settles again so whatever the click started, such as a dialog, a fragment or a request,
        // has been posted before the caller checks it.
        settle();
    }

    /** Taps an entry of the list dialog shown last. */
    static void choose(String text) {
        // Works only when the latest dialog is a MaterialDialog in list mode; any other dialog
        // fails the cast.
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), text);
    }

    static WallPost post(RecyclerView list, int position) {
        // The class-details wall and the other feeds use different adapters, and each exposes
        // getItem; any other adapter type fails the cast below.
        if (list.getAdapter() instanceof WallPostsClassDetailsAdapter) return ((WallPostsClassDetailsAdapter) list.getAdapter()).getItem(position);
        return ((WallPostsAdapter) list.getAdapter()).getItem(position);
    }

    static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Reads the adapter rather than the attached rows, so posts that were loaded but scrolled
        // out of view are included, in adapter order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(post(list, i).post_text);
        return texts;
    }

    /** Waits for the page-1 load the last action started, and for the next-page load it brings. */
    static void loaded(View feed) {
        // First phase: the progress view going GONE marks the page-1 answer.
        waitFor(() -> feed.findViewById(R.id.classes_stories_progress).getVisibility() == View.GONE);
        // Second phase: a row showing the loading-posts string marks a next-page request, which a
        // short first page can start at once; waiting until no such view remains anywhere under
        // the root covers that follow-up load too.
        String loading = feed.getContext().getString(R.string.loading_posts);
        waitFor(() -> {
            settle();
            return find(feed.getRootView(), loading) == null;
        });
    }

    /**
     * Runs the main looper a task at a time until the reloaded list holds its first page, and
     * then lays it out at once, as its next frame would: the feed asks for page 2 there.
     */
    static void askPage2(RecyclerView list) throws InterruptedException {
        // A fixed 15-second deadline keeps a load that never arrives from hanging the test.
        long end = System.currentTimeMillis() + 15000;
        // Five items is taken to be a full first page, per the javadoc; the loop stops on exactly
        // that count, before any later page is appended.
        while (list.getAdapter().getItemCount() != 5) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // When the main looper has nothing queued, the page-1 answer is still on a background
            // thread, so the loop sleeps 5 ms rather than spin; otherwise it runs a single task so
            // it cannot run past the point where page 1 is applied.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Measures at the list's current size, so this layout changes no geometry and only binds
        // the new rows, as the next frame would.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    static HttpURLConnection get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode performs the request; any status but 200 fails with the URL as the
        // message.
        assertEquals(url, 200, connection.getResponseCode());
        return connection;
    }

    /** The parent/student screens' host: an app activity without an action bar. */
    static <F extends Fragment> F host(F fragment) {
        // commitNow runs the transaction at once, so the fragment's view exists when this returns,
        // and callers use getView() directly.
        host().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The signed-in teacher's activities tab on the main screen, once its first page loaded. */
    static TeacherClassesStoriesMainFragment teacherFeed() {
        // Launches the employee main screen with the teacher already signed in by the caller; the
        // feed fragment is then looked up by class rather than by tag or id.
        EmployeeMainActivity shell = launch(new Intent(app(), EmployeeMainActivity.class));
        settle();
        TeacherClassesStoriesMainFragment feed = fragment(shell, TeacherClassesStoriesMainFragment.class);
        // Returns only after page 1 and any next page it triggers have loaded, so callers can read
        // the list at once.
        loaded(feed.getView());
        return feed;
    }

    /**
     * Collects pre-order, so the range dialog's first picker comes first, and it does not look
     * inside a DatePicker once found.
     */
    static void datePickers(View root, List<DatePicker> into) {
        // Callers index the result, so the dialog's own order decides which picker is start and
        // which is end.
        if (root instanceof DatePicker) into.add((DatePicker) root);
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) datePickers(((ViewGroup) root).getChildAt(i), into);
    }

    @Test
    public void teacherFeedPagesAndFiltersByClassAndDatesAndAddsPostsOnlyToAClass() {
        signIn("teacher", "teacher123");
        TeacherClassesStoriesMainFragment feed = teacherFeed();
        View view = feed.getView();
        RecyclerView list = view.findViewById(R.id.rvClassesStories);
        // Asking for one post per page is a cheap way to read the server's recordsCount, the total
        // the paged feed must reach.
        int total = call(Api.erpApi.GetClassesWallPostsForTeacher, "pageNumber", "1", "postsPerPage", "1", "lang", "en").optInt("recordsCount");
        waitFor(() -> {
            // Each scroll to the bottom can start the next page; the condition passes once every
            // post the server counts is in the adapter, so paging neither stops early nor
            // duplicates rows.
            list.scrollBy(0, 20000);
            return list.getAdapter().getItemCount() == total;
        });

        while (shadowOf(app()).getNextStartedActivity() != null) ;
        // Earlier launches were drained just before this, so the null check after it sees only
        // what this tap started. With no class picked yet, the feed shows an alert instead of
        // opening the new-post screen.
        view.findViewById(R.id.fab_add_post).performClick();
        settle();
        assertNotNull(find(view.getRootView(), feed.getString(R.string.alert_no_class_selected)));
        assertNull(shadowOf(app()).getNextStartedActivity());

        view.findViewById(R.id.btn_filter_by_class).performClick();
        // Picking a class reloads the feed, and the checks below read the list only after loaded
        // returns.
        tap(picker(feed.requireActivity(), 4), "Grade 3-B");
        loaded(view);
        assertTrue(texts(list).containsAll(List.of("Our plant experiment has started.", "Science fair projects are due next week.")));
        // Every loaded post must belong to the picked class's subject, which shows the filter was
        // applied on the server side, not just the first rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) assertEquals("Science", post(list, i).subject_name);

        // The date-range picker: October 2026, then the same button clears the range.
        view.findViewById(R.id.fab).performClick();
        settle();
        // The date-range dialog is a platform AlertDialog holding two DatePickers, read here in
        // view order as start and end.
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        List<DatePicker> pickers = new ArrayList<>();
        datePickers(range.getWindow().getDecorView(), pickers);
        // DatePicker months are zero-based, so 9 is October: the range runs from the 1st to the
        // 31st.
        pickers.get(0).updateDate(2026, 9, 1);
        pickers.get(1).updateDate(2026, 9, 31);
        range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        loaded(view);
        assertEquals(List.of("Our plant experiment has started."), texts(list));
        // Tapping a post's picture opens the image viewer in the feed's parent fragment manager;
        // its imageUrl argument must equal the URL built from the post's stored image name.
        row(list, "Our plant experiment has started.").findViewById(R.id.item_wall_post_image).performClick();
        settle();
        assertEquals(PicManipulationUtility.GetClassStoriesWallPostPictureUrl("seed_post_3.png"), feed.getParentFragmentManager()
                .findFragmentByTag("ImageViewerFragment").requireArguments().getString("imageUrl"));
        // With a range set, the same fab clears it instead of opening the dialog, and the feed
        // reloads all posts.
        view.findViewById(R.id.fab).performClick();
        loaded(view);
        assertTrue(texts(list).contains("Science fair projects are due next week."));

        view.findViewById(R.id.fab_add_post).performClick();
        // With a class picked, the add button starts the new-post screen and passes the class's id
        // and display name as extras.
        Intent add = nextStarted();
        assertEquals(NewWallPostActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(13, add.getIntExtra("FK_Teacher_Class_ID", 0));
        assertEquals("Grade 3-B", add.getStringExtra("Teacher_Class_Name"));
    }

    @Test
    public void teacherFeedShowsOnlyItsLatestLoad() throws Exception {
        signIn("teacher", "teacher123");
        // A controller is kept so the test can move the activity through pause, stop, restart and
        // resume by hand later.
        ActivityController<EmployeeMainActivity> shell = launchController(new Intent(app(), EmployeeMainActivity.class));
        settle();
        TeacherClassesStoriesMainFragment feed = fragment(shell.get(), TeacherClassesStoriesMainFragment.class);
        View view = feed.getView();
        RecyclerView list = view.findViewById(R.id.rvClassesStories);
        loaded(view);
        List<String> geometry = List.of("Great work on the geometry project.");
        // The listener is called directly, without the dialog, to set a single-day range; the feed
        // reloads with only that day's posts.
        feed.onDateSet(null, 2026, 10, 5, 2026, 10, 5);
        loaded(view);
        // Clearing the range loads page 1 of all posts; a range set while page 2 is on its way shows its posts alone.
        view.findViewById(R.id.fab).performClick();
        // Clearing the range starts a reload, and askPage2 stops with page 1 applied and page 2
        // just requested, so the range set next races that page 2.
        askPage2(list);
        feed.onDateSet(null, 2026, 10, 5, 2026, 10, 5);
        loaded(view);
        // Only the one post in the range may show; rows from the earlier page-2 answer must not be
        // appended to the new list.
        assertEquals(geometry, texts(list));

        // Back from adding a post, onStart and onActivityResult both load page 1: it shows once.
        view.findViewById(R.id.btn_filter_by_class).performClick();
        // A class must be picked before the add button starts the new-post screen.
        tap(picker(feed.requireActivity(), 4), "Grade 5-A");
        loaded(view);
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        view.findViewById(R.id.fab_add_post).performClick();
        Intent add = nextStarted();
        // Stopping and restarting, then delivering the result before resume, triggers the feed's
        // reload from onStart and the one from onActivityResult back to back.
        shell.pause().stop().restart();
        shadowOf(shell.get()).receiveResult(add, Activity.RESULT_OK, new Intent());
        shell.resume();
        loaded(view);
        // The range set earlier still applies, and the single post must appear once even though
        // two loads ran.
        assertEquals(geometry, texts(list));
    }

    @Test
    public void classWallKeepsAPickedClassAndShowsItsPostsOnceAfterAPostIsAdded() {
        // The class hub is opened by a helper from the class-jobs tests; tab 1 holds the class
        // wall.
        ActivityController<TeacherClassActivity> controller = TeacherClassJobsTest.classHub();
        TeacherClassActivity hub = controller.get();
        ((TabLayout) hub.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        View view = fragment(hub, TeacherClassesStoriesFragment.class).getView();
        RecyclerView list = view.findViewById(R.id.rvClassesStories);
        loaded(view);
        // The hub hides this button; a wall made with it shown picks a class the same way.
        view.findViewById(R.id.btn_filter_by_class).performClick();
        // The button is hidden in the hub, but performClick still fires its listener, so the class
        // picker opens anyway.
        tap(picker(hub, 4), "Grade 3-B");
        loaded(view);
        // Back from adding a post, the picked class stays and its posts show once.
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        view.findViewById(R.id.fab_add_post).performClick();
        Intent add = nextStarted();
        // Same lifecycle order as the teacher feed test: stop, restart, then the result, then
        // resume, so two reloads overlap.
        controller.pause().stop().restart();
        shadowOf(hub).receiveResult(add, Activity.RESULT_OK, new Intent());
        controller.resume();
        loaded(view);
        // The picked class must survive the restart and not fall back to the hub's own class.
        assertEquals("Grade 3-B", ((TextView) view.findViewById(R.id.btn_filter_by_class)).getText().toString());
        // Exact list equality checks both the order and that neither post is duplicated.
        assertEquals(List.of("Science fair projects are due next week.", "Our plant experiment has started."), texts(list));
        // closed, so its parents page takes no count update meant for a later hub
        controller.pause().stop().destroy();
    }

    /** Picks a photo from the gallery on the new-post screen and answers for the crop screen; gives the cropped file. */
    static File addPhoto(NewWallPostActivity screen) throws Exception {
        // The photo button offers a source list dialog; picking Gallery starts the gallery intent
        // that the test answers below.
        screen.findViewById(R.id.btn_add_photo).performClick();
        settle();
        choose("Gallery");
        Intent pick = nextStarted();
        byte[] png;
        // The picture is fetched from the local server so the same PNG bytes serve as both the
        // picked photo and the cropped output.
        try (InputStream in = get(Api.getDynamicImagesUrl() + "field_trip.png").getInputStream()) {
            png = in.readAllBytes();
        }
        File photo = new File(app().getCacheDir(), "field_trip.png");
        Files.write(photo.toPath(), png);
        // A file Uri is handed back as the gallery result, and the screen then starts the crop
        // screen.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The crop screen's part: it writes the cropped picture to the output Uri and answers OK.
        Intent crop = nextStarted();
        Uri cropped = crop.getParcelableExtra("com.yalantis.ucrop.OutputUri");
        // The crop screen is not run; the test writes the cropped picture to the output Uri the
        // new-post screen chose, then answers with that same Uri.
        Files.write(new File(cropped.getPath()).toPath(), png);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", cropped));
        // With a photo attached, the photo button's label changes to remove-photo, and a second
        // tap on it drops the photo.
        assertEquals(screen.getString(R.string.remove_photo), ((TextView) screen.findViewById(R.id.btn_add_photo)).getText().toString());
        return new File(cropped.getPath());
    }

    /** Posts the text and gives the class wall's newest post. */
    static JSONObject send(NewWallPostActivity screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.wall_post_post)).setText(text);
        shadowOf(screen).clickMenuItem(R.id.action_add_wall_post);
        // Sending finishes the screen once the server accepts the post, so finishing marks
        // completion.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // One post per page from class 12's wall gives only its first entry, which is the newly
        // sent post when the server returns newest first.
        return call(Api.erpApi.GetClassesWallPostsForTeacher + "?teacherClassId=12",
                "pageNumber", "1", "postsPerPage", "1", "lang", "en").getJSONArray("Posts").getJSONObject(0);
    }

    static NewWallPostActivity newPost() {
        // Opens the screen for class 12 under the display name Grade 5-B, the class send() reads
        // back.
        return launch(new Intent(app(), NewWallPostActivity.class).putExtra("FK_Teacher_Class_ID", 12).putExtra("Teacher_Class_Name", "Grade 5-B"));
    }

    @Test
    public void newPostSendsTextAndCroppedPhotoToTheClassWall() throws Exception {
        signIn("teacher", "teacher123");
        NewWallPostActivity screen = newPost();
        // The header message names the class the post will go to.
        assertTrue(((TextView) screen.findViewById(R.id.post_message)).getText().toString().contains("Grade 5-B"));
        addPhoto(screen);

        // The nanoTime suffix keeps this post's text distinct from posts left by earlier runs, so
        // the read-back matches this send only.
        String text = "Field trip " + System.nanoTime();
        JSONObject post = send(screen, text);
        assertEquals(text, post.getString("Post"));
        // The app sends the cropped photo as JPEG; the server names a stored picture after its kind.
        assertEquals("image/jpeg", get(Api.getDynamicImagesUrl() + post.getString("ImageName")).getContentType());

        // A removed photo is not sent.
        NewWallPostActivity again = newPost();
        addPhoto(again);
        // A second tap on the button, now labelled remove-photo, drops the attached photo before
        // sending.
        again.findViewById(R.id.btn_add_photo).performClick();
        // With the photo removed, the stored post has a null ImageName.
        assertTrue(send(again, "No photo " + System.nanoTime()).isNull("ImageName"));
    }

    /** A photo deleted from the phone before sending (native graphics read the file itself): the text is still posted. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newPostWhosePhotoIsGoneStillPostsTheText() throws Exception {
        signIn("teacher", "teacher123");
        NewWallPostActivity screen = newPost();
        // Deleting the cropped file before sending makes the screen's read of the photo fail; the
        // assertion makes sure the file was really gone.
        assertTrue(addPhoto(screen).delete());
        String text = "Photo gone " + System.nanoTime();
        assertEquals(text, send(screen, text).getString("Post"));
    }

    /** A gallery pick whose provider gives no file path for it is refused with a message. */
    @Test
    public void newPostRefusesAGalleryPickWithoutAFilePath() {
        signIn("teacher", "teacher123");
        NewWallPostActivity screen = newPost();
        Uri cloudPhoto = Uri.parse("content://com.google.android.apps.photos.contentprovider/photo/77");
        RoboCursor noPath = new RoboCursor();
        // The cursor has the DATA column the screen reads for a file path, but its single row
        // holds null there.
        noPath.setColumnNames(List.of(MediaStore.Images.ImageColumns.DATA));
        noPath.setResults(new Object[][]{{null}});
        // Registers the cursor so queries on this content Uri return it instead of reaching a real
        // provider.
        shadowOf(app().getContentResolver()).setCursor(cloudPhoto, noPath);
        screen.findViewById(R.id.btn_add_photo).performClick();
        settle();
        choose("Gallery");
        shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(cloudPhoto));
        // The error alert is searched in the screen's own window, since the refusal is shown
        // there.
        waitFor(() -> find(screen.getWindow().getDecorView(), screen.getString(R.string.alert_error_selecting_picture)) != null);

        // A provider that no longer has the picked photo answers with no rows: refused the same way, no crop starts.
        noPath.setResults(new Object[0][]);
        shadowOf(app().getContentResolver()).setCursor(cloudPhoto, noPath);
        screen.findViewById(R.id.btn_add_photo).performClick();
        settle();
        choose("Gallery");
        shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(cloudPhoto));
        settle();
        // No crop intent may start after the refused pick.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void postScreenCommentsAndDeletesAndReportsBackToTheFeed() throws Exception {
        signIn("teacher", "teacher123");
        String text = "Sports day " + System.nanoTime();
        // Posts directly through the API with the arguments as given, expecting Status 1, so the
        // feed opened next starts with this post at position 0.
        assertEquals(1, call(Api.erpApi.AddWallPost, "post", text, "teacherClassId", "11", "postPictureBase64String", "0").getInt("Status"));
        TeacherClassesStoriesMainFragment feed = teacherFeed();
        RecyclerView list = feed.getView().findViewById(R.id.rvClassesStories);
        assertEquals(text, post(list, 0).post_text);

        row(list, text).findViewById(R.id.item_wall_post_comment_button).performClick();
        settle();
        // The post screen is a dialog fragment added to the feed's parent fragment manager under
        // the tag WallPostFragment.
        View screen = feed.getParentFragmentManager().findFragmentByTag("WallPostFragment").getView();
        RecyclerView comments = screen.findViewById(R.id.rvWallPostComments);
        waitFor(() -> screen.findViewById(R.id.wall_post_and_comments_layout).getVisibility() == View.VISIBLE);
        // The post screen shows the post itself in a list with the same id as the feed's list,
        // alongside its comments.
        assertNotNull(row(screen.findViewById(R.id.rvClassesStories), text));
        ((EditText) screen.findViewById(R.id.wall_post_comment_edit_text)).setText("Can parents come?");
        screen.findViewById(R.id.wall_post_submit_comment).performClick();
        waitFor(() -> row(comments, "Can parents come?") != null);
        tap(comments, "Can parents come?");
        // Tapping one's own comment opens an action list; Edit opens an input dialog prefilled for
        // the new text.
        choose("Edit");
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        edit.getInputEditText().setText("Can grandparents come?");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> row(comments, "Can grandparents come?") != null);
        // The edit replaced the comment in place, so the list still holds a single comment.
        assertEquals(1, comments.getAdapter().getItemCount());

        // Back hands the post to the feed, which shows its new comment count.
        ((DialogFragment) feed.getParentFragmentManager().findFragmentByTag("WallPostFragment")).getDialog().onBackPressed();
        // Dismissing through the dialog's back press passes the post back to the feed, whose row
        // then shows one comment.
        waitFor(() -> ((TextView) row(list, text).findViewById(R.id.item_wall_post_comments_count)).getText().toString().equals("1"));

        row(list, text).findViewById(R.id.item_wall_post_comment_button).performClick();
        settle();
        View again = feed.getParentFragmentManager().findFragmentByTag("WallPostFragment").getView();
        RecyclerView againComments = again.findViewById(R.id.rvWallPostComments);
        waitFor(() -> row(againComments, "Can grandparents come?") != null);
        tap(againComments, "Can grandparents come?");
        choose("Delete");
        confirm();
        // Deleting the only comment leaves the list empty.
        waitFor(() -> againComments.getAdapter().getItemCount() == 0);

        Toolbar toolbar = again.findViewById(R.id.toolbar);
        // The teacher signed in here sees the toolbar's delete action; the parent test further
        // down checks it is absent.
        assertNotNull(toolbar.getMenu().findItem(R.id.delete));
        toolbar.getMenu().performIdentifierAction(R.id.delete, 0);
        settle();
        confirm();
        // After the confirmed delete, the post leaves the feed, a toast reports it, and the post
        // screen closes.
        waitFor(() -> !texts(list).contains(text));
        assertEquals(feed.getString(R.string.alert_post_deleted), ShadowToast.getTextOfLatestToast());
        assertNull(feed.getParentFragmentManager().findFragmentByTag("WallPostFragment"));
    }

    @Test
    public void likeTogglesAndLikersDialogListsWhoLiked() {
        signIn("teacher", "teacher123");
        TeacherClassesStoriesMainFragment feed = teacherFeed();
        RecyclerView list = feed.getView().findViewById(R.id.rvClassesStories);
        // A one-day range leaves a single post, so index 0 is the post under test.
        feed.onDateSet(null, 2026, 10, 5, 2026, 10, 5);
        loaded(feed.getView());
        assertEquals(List.of("Great work on the geometry project."), texts(list));
        // The adapter's WallPost instance is kept and its fields are polled, so the checks pass
        // only if liking updates that same object.
        WallPost post = post(list, 0);
        int likes = post.likes_count;

        row(list, post.post_text).findViewById(R.id.item_wall_post_like_button).performClick();
        waitFor(() -> post.isLiked);
        assertEquals(likes + 1, post.likes_count);
        // The row's count text must follow the model's new count.
        assertEquals("" + (likes + 1), ((TextView) row(list, post.post_text).findViewById(R.id.item_wall_post_likes_count)).getText().toString());
        row(list, post.post_text).findViewById(R.id.item_wall_post_users_liked_this).performClick();
        // The likers dialog opens after a server call, so the test waits for a MaterialDialog to
        // become the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertNotNull(row(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), "Sara Haddad"));
        ShadowDialog.getLatestDialog().dismiss();

        // A second tap unlikes, returning the count to its starting value.
        row(list, post.post_text).findViewById(R.id.item_wall_post_like_button).performClick();
        waitFor(() -> !post.isLiked);
        assertEquals(likes, post.likes_count);
    }

    /** Two class hubs open at once: a post tapped in the first hub opens over that hub. */
    @Test
    public void twoClassHubsEachOpenTheirOwnPosts() {
        signIn("teacher", "teacher123");
        List<ActivityController<TeacherClassActivity>> hubs = new ArrayList<>();
        for (int id : new int[]{11, 13}) {
            // Both hubs open as the teacher caller for classes 11 and 13 and stay live together;
            // each wall is loaded before the next hub opens.
            hubs.add(launchController(new Intent(app(), TeacherClassActivity.class).putExtra("caller", "teacher").putExtra("PK_Teacher_Class_ID", id)));
            loaded(fragment(hubs.get(hubs.size() - 1).get(), TeacherClassesStoriesFragment.class).getView());
        }
        View feed = fragment(hubs.get(0).get(), TeacherClassesStoriesFragment.class).getView();
        row(feed.findViewById(R.id.rvClassesStories), "Test results are out; well done everyone.").findViewById(R.id.item_wall_post_comment_button).performClick();
        settle();
        // The post screen is added to the first hub's fragment manager and not to the second,
        // newer one.
        assertNotNull(hubs.get(0).get().getSupportFragmentManager().findFragmentByTag("WallPostFragment"));
        assertNull(hubs.get(1).get().getSupportFragmentManager().findFragmentByTag("WallPostFragment"));
        // closed, so their parents pages take no count update meant for a later hub
        for (ActivityController<TeacherClassActivity> hub : hubs)
            hub.pause().stop().destroy();
    }

    @Test
    public void parentFeedFiltersByChildAndSubject() throws Exception {
        signInEschool("parent", "parent123");
        // The sticky event is posted before the fragment is created, so with EventBus it is
        // delivered when the fragment registers and supplies the parent's students.
        EventBus.getDefault().postSticky(new EventPassJsonArray(call(Api.eschoolApi.GetStudentsOfParent, "lang", "en").getJSONArray("Students")));
        View view = host(ParentClassesStoriesFragment.newInstance()).getView();
        RecyclerView list = view.findViewById(R.id.rvClassesStories);
        loaded(view);
        assertTrue(texts(list).containsAll(List.of("Science fair projects are due next week.", "Test results are out; well done everyone.")));

        view.findViewById(R.id.btn_filter_by_student).performClick();
        // The student list opens after a load, so the test waits for the dialog before choosing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        choose("Adam Mansour");
        loaded(view);
        assertTrue(texts(list).containsAll(List.of("Test results are out; well done everyone.", "Reading list for December is on the board.")));
        // A post from the other child's class must drop out after filtering by this child.
        assertFalse(texts(list).contains("Science fair projects are due next week."));

        view.findViewById(R.id.btn_filter_by_subject).performClick();
        settle();
        choose("English");
        loaded(view);
        // The subject button shows the picked subject as its label.
        assertEquals("English", ((TextView) view.findViewById(R.id.btn_filter_by_subject)).getText().toString());
        assertEquals(List.of("Reading list for December is on the board."), texts(list));
    }

    /**
     * Reloads page 1 through the subject dialog's "All", asks for page 2, and sets the fab's "Today"
     * range while page 2 is on its way: only today's posts show.
     */
    static void filterTodayWhilePage2Loads(View feed) throws Exception {
        RecyclerView list = feed.findViewById(R.id.rvClassesStories);
        // The fab offers range choices here; Today is chosen but the range dialog is left open and
        // unconfirmed.
        feed.findViewById(R.id.fab).performClick();
        settle();
        choose("Today");
        // The range dialog is kept so it can be confirmed later, after the subject dialog has
        // opened above it.
        MaterialDialog range = (MaterialDialog) ShadowDialog.getLatestDialog();
        feed.findViewById(R.id.btn_filter_by_subject).performClick();
        settle();
        // Choosing All reloads page 1, and askPage2 then holds the feed at the moment page 2 is
        // requested.
        row(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), "All").performClick();
        askPage2(list);
        // Confirming the Today range now starts a new load while page 2 is still pending.
        range.getActionButton(DialogAction.POSITIVE).performClick();
        loaded(feed);
        // post_date is compared by prefix with LocalDate's ISO form yyyy-MM-dd in the test's own
        // time zone, so any row from the stale page 2 from another day fails.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) assertTrue(post(list, i).post_date.startsWith(LocalDate.now().toString()));
    }

    @Test
    public void parentAndStudentFeedsShowOnlyTheirLatestLoad() throws Exception {
        // Two more posts in Grade 5-A give the student's wall a page 2.
        signIn("teacher", "teacher123");
        // Status 1 from each call confirms the post was stored before the feeds load.
        for (int i = 0; i < 2; i++)
            assertEquals(1, call(Api.erpApi.AddWallPost, "post", "Homework " + i, "teacherClassId", "11", "postPictureBase64String", "0").getInt("Status"));
        // The parent's feed is opened without the sticky students event that the parent filter
        // test posts.
        signInEschool("parent", "parent123");
        View parent = host(ParentClassesStoriesFragment.newInstance()).getView();
        loaded(parent);
        filterTodayWhilePage2Loads(parent);

        signInEschool("student", "student123");
        // The student's feed takes its student record from a sticky event posted before it is
        // created, the first student returned.
        EventBus.getDefault().postSticky(new EventPassJsonObject(call(Api.eschoolApi.GetStudentsCourses, "lang", "en").getJSONArray("Students").getJSONObject(0)));
        View student = host(StudentClassStoriesFragment.newInstance()).getView();
        loaded(student);
        filterTodayWhilePage2Loads(student);
    }

    @Test
    public void studentFeedFiltersBySubjectAndDateInterval() throws Exception {
        signInEschool("student", "student123");
        EventBus.getDefault().postSticky(new EventPassJsonObject(call(Api.eschoolApi.GetStudentsCourses, "lang", "en").getJSONArray("Students").getJSONObject(0)));
        View view = host(StudentClassStoriesFragment.newInstance()).getView();
        RecyclerView list = view.findViewById(R.id.rvClassesStories);
        loaded(view);
        List<String> all = texts(list);
        assertTrue(all.containsAll(List.of("Test results are out; well done everyone.", "Reading list for December is on the board.")));

        view.findViewById(R.id.fab).performClick();
        settle();
        choose("Today");
        // The Today choice is confirmed at once here, unlike the page-2 race test.
        confirm();
        loaded(view);
        // Fewer posts than unfiltered shows the range actually cut rows, not only that the
        // remaining dates match.
        assertTrue(texts(list).size() < all.size());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) assertTrue(post(list, i).post_date.startsWith(LocalDate.now().toString()));
        view.findViewById(R.id.fab).performClick();
        loaded(view);
        // Clearing the range through the fab restores exactly the first list, same posts in the
        // same order.
        assertEquals(all, texts(list));

        view.findViewById(R.id.btn_filter_by_subject).performClick();
        settle();
        choose("English");
        loaded(view);
        assertEquals(List.of("Reading list for December is on the board."), texts(list));
    }

    @Test
    public void wallAndProfilePicturesLoadFromTheLocalServer() {
        // Bare ImageViews are given a fixed 48 by 48 layout so the picture loads have a target
        // size without any screen.
        ImageView picture = new ImageView(app()), avatar = new ImageView(app()), liker = new ImageView(app());
        for (ImageView view : List.of(picture, avatar, liker)) {
            view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
            view.layout(0, 0, 48, 48);
        }
        PicManipulationUtility.SetClassStoriesWallPostPicture(picture, "seed_post_3.png");
        PicManipulationUtility.SetEmployeeProfilePictureFromDisplayName(avatar, "teacher");
        // The two numbers are passed as given to build the liker's picture request.
        PicManipulationUtility.SetUserProfilePictureFromRecordIdAndUserId(liker, 301, 1);
        for (ImageView view : List.of(picture, avatar, liker))
            waitFor(() -> view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0);
    }

    @Test
    public void newPostFillsEmptyTextThenReportsARefusedClass() {
        signIn("teacher", "teacher123");
        // Class 14 is sent under the name Grade 5-A; the test comment below says the server
        // refuses it for this teacher.
        NewWallPostActivity screen = launch(new Intent(app(), NewWallPostActivity.class)
                .putExtra("FK_Teacher_Class_ID", 14).putExtra("Teacher_Class_Name", "Grade 5-A"));
        EditText text = screen.findViewById(R.id.wall_post_post);
        // An empty text is replaced by " " and nothing is sent (no progress dialog); the next tap sends it.
        shadowOf(screen).clickMenuItem(R.id.action_add_wall_post);
        // The first tap only fills the field with one space and sends nothing, so no dialog has
        // been shown.
        assertEquals(" ", text.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // Class 14 is another teacher's: the server refuses (Status -1) and the screen stays open.
        shadowOf(screen).clickMenuItem(R.id.action_add_wall_post);
        waitFor(() -> find(screen.getWindow().getDecorView(), screen.getString(R.string.alert_error_saving_data)) != null);
        // A refused post leaves the screen open so the text is not lost.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void postScreenOffersDeleteAndCommentEditsOnlyToTheirOwners() {
        // Signed in through eschool as a parent, the post screen gets its plain menu without
        // delete.
        signInEschool("parent", "parent123");
        ParentClassesStoriesFragment feed = host(ParentClassesStoriesFragment.newInstance());
        RecyclerView list = feed.getView().findViewById(R.id.rvClassesStories);
        loaded(feed.getView());
        String text = "Test results are out; well done everyone.";
        row(list, text).findViewById(R.id.item_wall_post_comment_button).performClick();
        settle();
        View screen = feed.getParentFragmentManager().findFragmentByTag("WallPostFragment").getView();
        RecyclerView comments = screen.findViewById(R.id.rvWallPostComments);
        waitFor(() -> row(comments, "He earned it!") != null);
        assertNull(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.delete));
        // Eschool sign-in: the plain menu (no delete); another user's comment opens no actions.
        Dialog shown = ShadowDialog.getLatestDialog();
        tap(comments, "He earned it!");
        // assertSame shows no new dialog appeared after tapping another user's comment.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    /** Two parent feeds open at once: taps in the first feed and in its post screen reach that feed and post. */
    @Test
    public void twoOpenFeedsEachTakeTheirOwnTaps() {
        signInEschool("parent", "parent123");
        List<ParentClassesStoriesFragment> feeds = new ArrayList<>();
        List<View> screens = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            feeds.add(host(ParentClassesStoriesFragment.newInstance()));
            // Each feed is hosted in turn and fully loaded before the next one is added, so both
            // stay alive at once.
            loaded(feeds.get(i).getView());
        }
        // The first opens the post with two likers, the second the one with one.
        String[] texts = {"Test results are out; well done everyone.", "Reading list for December is on the board."};
        for (int i = 0; i < 2; i++) {
            row(feeds.get(i).getView().findViewById(R.id.rvClassesStories), texts[i]).findViewById(R.id.item_wall_post_comment_button).performClick();
            settle();
            View screen = feeds.get(i).getParentFragmentManager().findFragmentByTag("WallPostFragment").getView();
            // The loop variable is not effectively final, so the lambda uses screens.size(), which
            // equals the current index until this screen is added.
            waitFor(() -> row(screen.findViewById(R.id.rvClassesStories), texts[screens.size()]) != null);
            screens.add(screen);
        }
        row(screens.get(0).findViewById(R.id.rvClassesStories), texts[0]).findViewById(R.id.item_wall_post_users_liked_this).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // The likers dialog lists two entries for the first feed's post, proving the tap reached
        // that post and not the second feed's one.
        assertEquals(2, ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().dismiss();
        // The parent's own comment in the first post screen opens that screen's comment actions.
        RecyclerView comments = screens.get(0).findViewById(R.id.rvWallPostComments);
        ((EditText) screens.get(0).findViewById(R.id.wall_post_comment_edit_text)).setText("Thank you!");
        screens.get(0).findViewById(R.id.wall_post_submit_comment).performClick();
        // Submitting in the first post screen adds the comment to that screen's list.
        waitFor(() -> row(comments, "Thank you!") != null);
        tap(comments, "Thank you!");
        choose("Delete");
        confirm();
        // After the confirmed delete, the first screen's comment list is back to two items.
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
    }
}
