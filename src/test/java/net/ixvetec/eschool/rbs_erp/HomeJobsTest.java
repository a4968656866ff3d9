/*
 * Drives the ERP home menu, the teacher appointments screen and the teacher class picker against
 * the replacement server after signing in as "teacher". The helpers shown and tap work on a
 * RecyclerView's attached children, so they only see rows that are laid out on screen.
 * appointments and loaded hand back a screen whose request has finished, taking the progress view
 * going GONE as that sign. Started activities are mostly checked as intents from nextStarted
 * without being launched, so the screen under test stays current and can be tapped again.
 */
package net.ixvetec.eschool.rbs_erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.ixvetec.eschool.AppTestCase;
import net.ixvetec.eschool.rbs_erp.activities.Shared.EmployeeMainActivity;
import net.ixvetec.eschool.rbs_erp.activities.Teacher.TeacherAppointmentsActivity;
import net.ixvetec.eschool.rbs_erp.fragments.Shared.ErpWallFragment;
import net.ixvetec.eschool.sharedlib.activities.ExternalUrlActivity;
import net.ixvetec.eschool.sharedlib.activities.Teacher.TeacherClassActivity;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassesPickerFragment;
import net.ixvetec.eschool.sharedlib.models.TeacherClass;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J7, J9, J10: the home menu, the teacher's appointments and the class picker. */
public class HomeJobsTest extends AppTestCase {

    /** The texts a list's shown rows hold in the view with that id. */
    static List<String> shown(RecyclerView list, int id) {
        // Settling first lets layout passes and delayed posts run, so the children read below are
        // the current rows.
        settle();
        List<String> texts = new ArrayList<>();
        // Child index i is the i-th row attached on screen, not adapter position i.
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    static void tap(RecyclerView list, int id, String text) {
        // indexOf takes the first shown row with that text, so with two rows reading "Mathematics
        // 5" the upper one is chosen.
        int row = shown(list, id).indexOf(text);
        assertTrue(text, row >= 0);
        // The child index matches the index from shown because no layout runs between reading the
        // rows and clicking.
        list.getChildAt(row).performClick();
        // Settling lets the click's effects run before the caller looks at them, such as fragment
        // transactions and posted activity starts.
        settle();
    }

    /** The signed-in teacher's appointments screen, once its first page loaded. */
    static TeacherAppointmentsActivity appointments() {
        signIn("teacher", "teacher123");
        TeacherAppointmentsActivity screen = launch(new Intent(app(), TeacherAppointmentsActivity.class).putExtra("caller", "teacher"));
        loaded(screen);
        return screen;
    }

    /** Waits for the appointments request the last action started. */
    static void loaded(TeacherAppointmentsActivity screen) {
        // This returns at the first poll where the progress view is GONE.
        waitFor(() -> screen.findViewById(R.id.appointments_progress).getVisibility() == View.GONE);
    }

    @Test
    public void homeMenuOpensFoldersWebFormsAndTeacherScreens() {
        signIn("teacher", "teacher123");
        EmployeeMainActivity shell = launch(new Intent(app(), EmployeeMainActivity.class));
        settle();
        RecyclerView grid = shell.findViewById(R.id.rvMainActions);
        Button back = shell.findViewById(R.id.button_main_menu);
        // The grid fills only after the home screen's delayed menu load, so the test waits for the
        // three top-level rows.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Teaching", "HR Services", "School Calendar"), shown(grid, R.id.item_wall_title));
        // At the top level the button shows the my_actions label; inside a folder it shows the
        // folder's title, as checked after the next tap.
        assertEquals(shell.getString(R.string.my_actions), back.getText().toString());

        tap(grid, R.id.item_wall_title, "Teaching");
        waitFor(() -> back.getText().toString().equals("Teaching"));
        assertEquals(List.of("My Classes", "Parent Appointments", "Lesson Plan"), shown(grid, R.id.item_wall_title));

        tap(grid, R.id.item_wall_title, "Lesson Plan");
        // The intent is only taken from the queue and not launched, so the shell stays current and
        // the folder's grid can be tapped again.
        Intent form = nextStarted();
        assertEquals(ExternalUrlActivity.class.getName(), form.getComponent().getClassName());
        // The form's URL is the server's base URL followed by the form path.
        assertEquals(server.baseUrl() + "/WebForms/LessonPlan", form.getStringExtra("url"));
        assertEquals("Lesson Plan", form.getStringExtra("title"));

        tap(grid, R.id.item_wall_title, "Parent Appointments");
        assertEquals(TeacherAppointmentsActivity.class.getName(), nextStarted().getComponent().getClassName());

        tap(grid, R.id.item_wall_title, "My Classes");
        // There are three rows here, against four in the appointments screen, where an "All
        // classes" row leads the list.
        tap(picker(shell, 3), R.id.item_teacher_class_picker_class, "Grade 3-B");
        Intent hub = nextStarted();
        assertEquals(TeacherClassActivity.class.getName(), hub.getComponent().getClassName());
        // 13 is the id the server gives Grade 3-B; the default of 0 would mean the extra was
        // missing.
        assertEquals(13, hub.getIntExtra("PK_Teacher_Class_ID", 0));

        // The button steps back out of the folder to the top-level items.
        back.performClick();
        waitFor(() -> back.getText().toString().equals(shell.getString(R.string.my_actions)));
        assertEquals(List.of("Teaching", "HR Services", "School Calendar"), shown(grid, R.id.item_wall_title));
    }

    /** Leaving the home screen before its 500 ms menu load leaves no load behind. */
    @Test
    public void homeMenuClosedBeforeItsFirstLoad() {
        signIn("teacher", "teacher123");
        // The controller is kept so that the activity can be paused, stopped and destroyed by
        // hand.
        ActivityController<EmployeeMainActivity> home = launchController(new Intent(app(), EmployeeMainActivity.class));
        // Waiting only idles tasks that are already due and does not move the looper's clock, so
        // the 500 ms menu load is still pending when the screen is destroyed.
        fragment(home.get(), ErpWallFragment.class);
        home.pause().stop().destroy();
        // Moving the clock 600 ms lets the pending load's time pass after destroy. The test passes
        // if nothing throws.
        settle();
    }

    /** Checks each shown appointment's colour against its date (green still to come, red past); gives the colours. */
    static Set<Integer> colours(TeacherAppointmentsActivity screen, RecyclerView list) throws Exception {
        Set<Integer> colours = new HashSet<>();
        List<String> dates = shown(list, R.id.item_teacher_appointment_date);
        for (int i = 0; i < dates.size(); i++) {
            // A date parses to midnight at the start of that day. So an appointment dated today is
            // not after now and must show the negative colour.
            boolean future = new SimpleDateFormat("d/M/yyyy").parse(dates.get(i)).after(new Date());
            // The colour view's background must be a ColorDrawable, or the cast throws.
            int colour = ((ColorDrawable) list.getChildAt(i).findViewById(R.id.item_teacher_appointment_color).getBackground()).getColor();
            assertEquals(dates.get(i), screen.getColor(future ? R.color.positive_color : R.color.negative_color), colour);
            colours.add(colour);
        }
        return colours;
    }

    @Test
    public void appointmentsPageOnScrollAndColourFutureAndPast() throws Exception {
        signIn("teacher", "teacher123");
        // Only create runs here, so the observer can be registered before start and resume trigger
        // the first page load.
        ActivityController<TeacherAppointmentsActivity> controller = Robolectric.buildActivity(TeacherAppointmentsActivity.class,
                new Intent(app(), TeacherAppointmentsActivity.class).putExtra("caller", "teacher")).create();
        TeacherAppointmentsActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.rvAppointments);
        List<Integer> sizes = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only non-empty changes are recorded, so a notify after the list is cleared to
                // zero rows does not count as a page.
                if (list.getAdapter().getItemCount() > 0) sizes.add(list.getAdapter().getItemCount());
            }
        });
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> !sizes.isEmpty());
        // The first page holds five appointments.
        assertEquals(5, (int) sizes.get(0));
        Set<Integer> colours = colours(screen, list);

        // Scrolling 3000 px reaches the end of the first page, which must bring more than five
        // items.
        list.scrollBy(0, 3000);
        waitFor(() -> list.getAdapter().getItemCount() > 5);
        // A second scroll brings rows of the later page into view before their colours are read.
        list.scrollBy(0, 3000);
        colours.addAll(colours(screen, list));
        // Two distinct colours across both reads means both a future and a past appointment were
        // shown.
        assertEquals(2, colours.size());
    }

    /** The filter button hides while the appointments scroll down and comes back when they scroll up. */
    @Test
    public void filterButtonHidesOnScrollDownAndReturnsOnScrollUp() {
        TeacherAppointmentsActivity screen = appointments();
        RecyclerView list = screen.findViewById(R.id.rvAppointments);
        View fab = screen.findViewById(R.id.fab);
        // 200 scrolls down and -200 scrolls back up. The button must be hidden after the first
        // pass and visible after the second.
        for (int dy : new int[]{200, -200}) {
            // The nested-scroll start and stop wrap scrollBy, so the scroll is also reported to
            // the list's nested-scroll parents.
            list.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
            list.scrollBy(0, dy);
            list.stopNestedScroll();
            settle();
            assertEquals(dy < 0, fab.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void classPickerListsAllAndClassesAndReportsToHostScreen() {
        TeacherAppointmentsActivity screen = appointments();
        RecyclerView list = screen.findViewById(R.id.rvAppointments);
        Button filter = screen.findViewById(R.id.btn_filter_by_class);

        filter.performClick();
        // The four rows are "All classes" followed by the three classes; two classes share the
        // course "Mathematics 5".
        RecyclerView classes = picker(screen, 4);
        assertEquals(List.of(screen.getString(R.string.all_classes), "Mathematics 5", "Mathematics 5", "Science 3"),
                shown(classes, R.id.item_teacher_class_picker_course));
        // The "All classes" row has no class name to show, so that view is GONE.
        assertEquals(View.GONE, classes.getChildAt(0).findViewById(R.id.item_teacher_class_picker_class).getVisibility());
        tap(classes, R.id.item_teacher_class_picker_class, "Grade 5-A");
        loaded(screen);
        // Choosing a class closes the picker.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("TeacherClassesPickerFragment"));
        assertEquals("Grade 5-A", filter.getText().toString());
        List<String> shownClasses = shown(list, R.id.item_teacher_appointment_class);
        // Checking the size guards against allMatch passing on an empty list.
        assertTrue(shownClasses.size() > 0 && shownClasses.stream().allMatch("Grade 5-A"::equals));
    }

    /** A page that opens the picker for itself, as the class walls and the chats list do. */
    public static class Chooser extends Fragment implements TeacherClassesPickerFragment.TeacherClassesPickerDialogListener {
        /**
         * Each entry is the course name followed by the caller string the picker handed back.
         */
        final List<String> picked = new ArrayList<>();

        @Override
        public void onTeacherClassesPickerFinishedEditDialog(int which, TeacherClass teacherClass, String caller) {
            picked.add(teacherClass.Course_Name + " " + caller);
        }
    }

    @Test
    public void classPickerReportsToItsPageInAScreenWithoutTheListener() {
        signIn("teacher", "teacher123");
        // A plain AppCompatActivity does not implement the picker's listener, so the choice can
        // only reach the page passed in.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Chooser page = new Chooser();
        // commitNow attaches the page at once, before the picker is opened with it as listener.
        host.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        // The caller "wall" comes back in the callback, giving "Science 3 wall".
        FragmentsManager.TeacherClassesPickerFragment(host.getSupportFragmentManager(), host, "Classes", "wall", page, true);
        tap(picker(host, 4), R.id.item_teacher_class_picker_course, "Science 3");
        assertEquals(List.of("Science 3 wall"), page.picked);
    }

    @Test
    public void appointmentFiltersAllClassesAndDateRangeToggle() throws Exception {
        TeacherAppointmentsActivity screen = appointments();
        RecyclerView list = screen.findViewById(R.id.rvAppointments);
        Button filter = screen.findViewById(R.id.btn_filter_by_class);

        // "All classes" is id 0: the class filter is dropped, not sent as class 0.
        filter.performClick();
        // Narrowing to Grade 5-A first makes the later switch to all classes observable in the
        // rows.
        tap(picker(screen, 4), R.id.item_teacher_class_picker_class, "Grade 5-A");
        loaded(screen);
        filter.performClick();
        tap(picker(screen, 4), R.id.item_teacher_class_picker_course, screen.getString(R.string.all_classes));
        loaded(screen);
        assertEquals(screen.getString(R.string.all_classes), filter.getText().toString());
        // A row of another class proves the class filter was dropped.
        assertTrue(shown(list, R.id.item_teacher_appointment_class).stream().anyMatch(c -> !c.equals("Grade 5-A")));

        // A range that ends yesterday leaves only past appointments; the FAB then clears it.
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.YEAR, -1);
        to.add(Calendar.DATE, -1);
        // Calendar's months are zero-based and are passed on unchanged. The range runs from one
        // year ago to yesterday.
        screen.onDateSet(null, from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
                to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        loaded(screen);
        SimpleDateFormat dmy = new SimpleDateFormat("d/M/yyyy");
        List<String> dates = shown(list, R.id.item_teacher_appointment_date);
        assertTrue(dates.size() > 0);
        // to holds yesterday at the current time, while dates parse to midnight, so an appointment
        // dated yesterday still passes.
        for (String date : dates) assertTrue(date, !dmy.parse(date).after(to.getTime()));
        screen.findViewById(R.id.fab).performClick();
        loaded(screen);
        // After the range is cleared, the first row lies in the future.
        assertTrue(dmy.parse(shown(list, R.id.item_teacher_appointment_date).get(0)).after(new Date()));
    }
}
