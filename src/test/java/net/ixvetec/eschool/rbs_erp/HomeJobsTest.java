package net.ixvetec.eschool.rbs_erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.ixvetec.eschool.AppTestCase;
import net.ixvetec.eschool.rbs_erp.activities.Shared.EmployeeMainActivity;
import net.ixvetec.eschool.rbs_erp.activities.Teacher.TeacherAppointmentsActivity;
import net.ixvetec.eschool.sharedlib.activities.ExternalUrlActivity;
import net.ixvetec.eschool.sharedlib.activities.Teacher.TeacherClassActivity;

import org.junit.Test;

import java.time.Duration;

/** J7, J9, J10: the home menu, the teacher's appointments and the class picker. */
public class HomeJobsTest extends AppTestCase {

    /** Lets the main looper run its delayed work (the menu's 500 ms start, layout passes). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps the row of a list that shows the text. */
    static void tap(RecyclerView list, String text) {
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (!row.findViewsWithText(new java.util.ArrayList<>(), text, View.FIND_VIEWS_WITH_TEXT).isEmpty()) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void homeMenuOpensFoldersWebFormsAndTeacherScreens() {
        signIn("teacher", "teacher123");
        EmployeeMainActivity shell = launch(new Intent(app(), EmployeeMainActivity.class));
        settle();
        RecyclerView grid = shell.findViewById(R.id.rvMainActions);
        Button back = shell.findViewById(R.id.button_main_menu);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(shell.getString(R.string.my_actions), back.getText().toString());

        tap(grid, "Teaching");
        waitFor(() -> back.getText().toString().equals("Teaching"));
        assertEquals(3, grid.getAdapter().getItemCount());

        tap(grid, "Lesson Plan");
        Intent form = nextStarted();
        assertEquals(ExternalUrlActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/WebForms/LessonPlan", form.getStringExtra("url"));
        assertEquals("Lesson Plan", form.getStringExtra("title"));

        tap(grid, "Parent Appointments");
        assertEquals(TeacherAppointmentsActivity.class.getName(), nextStarted().getComponent().getClassName());

        tap(grid, "My Classes");
        settle();
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment)
                shell.getSupportFragmentManager().findFragmentByTag("TeacherClassesPickerFragment");
        assertNotNull(picker);
        RecyclerView classes = picker.getView().findViewById(R.id.rvTeacherClasses_picker);
        waitFor(() -> classes.getAdapter().getItemCount() == 3);
        tap(classes, "Grade 3-B");
        Intent hub = nextStarted();
        assertEquals(TeacherClassActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals(13, hub.getIntExtra("PK_Teacher_Class_ID", 0));

        back.performClick();
        waitFor(() -> back.getText().toString().equals(shell.getString(R.string.my_actions)));
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("School Calendar", ((TextView) grid.getChildAt(2).findViewById(R.id.item_wall_title)).getText().toString());
    }
}
