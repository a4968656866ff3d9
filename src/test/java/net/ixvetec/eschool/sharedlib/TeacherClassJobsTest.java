/*
 * Robolectric tests of a teacher's screens: an external web form page, and the four-tab class hub
 * with its details, students and parents pages. classHub() signs in, launches the hub through a
 * controller, waits for all four tabs, and lets layout settle. Each hub test therefore starts from
 * a loaded screen and drives the controller's lifecycle itself. The parents test follows an unread
 * count from a chat screen back to the hub through a sticky EventBus event.
 */
package net.ixvetec.eschool.sharedlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import net.ixvetec.eschool.AppTestCase;
import net.ixvetec.eschool.sharedlib.activities.ContactParentActivity;
import net.ixvetec.eschool.sharedlib.activities.ExternalUrlActivity;
import net.ixvetec.eschool.sharedlib.activities.Teacher.TeacherAnnouncementInstantMessagesActivity;
import net.ixvetec.eschool.sharedlib.activities.Teacher.TeacherClassActivity;
import net.ixvetec.eschool.sharedlib.events.EventUpdateImCountForTeacherClass;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassDetailsFragment;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassMessagesFragment;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassStudentsFragment;
import net.ixvetec.eschool.sharedlib.models.Parent;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J8, J11, J12: a web form page, and a teacher's class hub with its details, students and parents. */
public class TeacherClassJobsTest extends AppTestCase {

    /**
     * The loaded URL must be the given url with the session token and the language "en" appended
     * as query parameters, in that order.
     */
    @Test
    public void webFormLoadsWithTokenAndLanguage() {
        signIn("teacher", "teacher123");
        String url = server.baseUrl() + "/WebForms/LeaveRequest";
        ExternalUrlActivity page = launch(new Intent(app(), ExternalUrlActivity.class)
                .putExtra("url", url).putExtra("title", "Leave Request").putExtra("formId", 6));
        WebView web = page.findViewById(R.id.external_url_activity_webview);
        assertEquals(url + "?token=" + TokenAttributes.getToken(app()) + "&currentLanguage=en", shadowOf(web).getLastLoadedUrl());
        assertEquals("Leave Request", page.getSupportActionBar().getTitle().toString());
    }

    /** The class hub for class 11 (Mathematics 5, Grade 5-A), once its details arrived and its pages were laid out. */
    static ActivityController<TeacherClassActivity> classHub() {
        signIn("teacher", "teacher123");
        // Opens class 11 with caller "teacher". The controller is returned, not the activity, so
        // that tests can pause, stop, restart or destroy the hub.
        ActivityController<TeacherClassActivity> hub = launchController(new Intent(app(), TeacherClassActivity.class)
                .putExtra("caller", "teacher").putExtra("PK_Teacher_Class_ID", 11));
        TabLayout tabs = hub.get().findViewById(R.id.sliding_tabs);
        waitFor(() -> tabs.getTabCount() == 4);
        settle();
        return hub;
    }

    /**
     * Reads the text of the TextView with the given id inside page; a view of another type there
     * throws ClassCastException.
     */
    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void classHubShowsDetailsAndStudentsOnFourTabs() {
        ActivityController<TeacherClassActivity> controller = classHub();
        TeacherClassActivity hub = controller.get();
        assertEquals("Mathematics 5", hub.getSupportActionBar().getTitle().toString());
        assertEquals("Grade 5-A", hub.getSupportActionBar().getSubtitle().toString());

        View details = fragment(hub, TeacherClassDetailsFragment.class).getView();
        assertEquals("Mathematics 5", text(details, R.id.teacher_class_course_name));
        assertEquals("Grade 5-A", text(details, R.id.teacher_class_name));
        assertEquals("2", text(details, R.id.teacher_class_students_count));
        assertEquals("2026-2027", text(details, R.id.teacher_class_school_year));
        assertEquals("5", text(details, R.id.teacher_class_weight));
        // The boolean fields are shown as the literal strings "true" and "false".
        assertEquals("true", text(details, R.id.teacher_class_included_in_total));
        assertEquals("false", text(details, R.id.teacher_class_is_elective));

        RecyclerView students = fragment(hub, TeacherClassStudentsFragment.class).getView().findViewById(R.id.rvStudents);
        // getChildCount counts only the rows laid out, so this check relies on both students
        // fitting on screen after settle().
        assertEquals(2, students.getChildCount());
        assertEquals("Adam Mansour", text(students.getChildAt(0), R.id.item_student_class_name));
        assertEquals("Rami Youssef", text(students.getChildAt(1), R.id.item_student_class_name));
        // closed, so its parents page takes no count update meant for a later hub
        controller.pause().stop().destroy();
    }

    @Test
    public void classParentsFilterAndOpenChats() {
        ActivityController<TeacherClassActivity> controller = classHub();
        TeacherClassActivity hub = controller.get();
        ((TabLayout) hub.findViewById(R.id.sliding_tabs)).getTabAt(3).select();
        View messages = fragment(hub, TeacherClassMessagesFragment.class).getView();
        ExpandableListView parents = messages.findViewById(R.id.parents_expandable_list_view);
        ExpandableListAdapter list = parents.getExpandableListAdapter();
        // The flat count includes group headers, so 4 rows fits two groups with one visible parent
        // each.
        assertEquals(4, parents.getCount());
        assertEquals("Khaled Mansour", ((Parent) list.getChild(0, 0)).Parent_Name);
        assertEquals("Mona Youssef", ((Parent) list.getChild(1, 0)).Parent_Name);

        ((EditText) messages.findViewById(R.id.edit_text_search_parents)).setText("mona");
        // Filtering leaves the first group header in place but empties it, so the count drops by
        // one to 3. The matching parent stays child 0 of group 1.
        assertEquals(3, parents.getCount());
        assertEquals(0, list.getChildrenCount(0));
        parents.performItemClick(null, parents.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent chat = nextStarted();
        assertEquals(ContactParentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("teacher", chat.getStringExtra("caller"));
        // The chat intent carries the parent's id and name, plus the class id under
        // FK_Teacher_Class_ID.
        assertEquals(202, chat.getIntExtra("PK_Parent_ID", 0));
        assertEquals("Mona Youssef", chat.getStringExtra("Parent_Name"));
        assertEquals(11, chat.getIntExtra("FK_Teacher_Class_ID", 0));

        messages.findViewById(R.id.message_all_parents_layout).performClick();
        Intent all = nextStarted();
        assertEquals(TeacherAnnouncementInstantMessagesActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(11, all.getIntExtra("teacherClassId", 0));
        assertEquals("Grade 5-A", all.getStringExtra("className"));

        // Khaled's messages read in his chat clear his badge once the hub comes back.
        ((EditText) messages.findViewById(R.id.edit_text_search_parents)).setText("");
        // The same Parent object is held so that its UnreadMessages can be read again after the
        // hub resumes; the final assert expects it to have been updated in place.
        Parent khaled = (Parent) list.getChild(0, 0);
        assertTrue(khaled.UnreadMessages > 0);
        parents.performItemClick(null, parents.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // The hub is paused and stopped before the chat is launched, in the order a real switch to
        // another screen would follow.
        controller.pause().stop();
        launch(nextStarted());
        // The test waits for the chat screen's sticky count event. Because the event is sticky,
        // the hub can still receive it when it is restarted and resumed afterwards.
        waitFor(() -> EventBus.getDefault().getStickyEvent(EventUpdateImCountForTeacherClass.class) != null);
        controller.restart().resume();
        assertEquals(0, khaled.UnreadMessages);
    }
}
