/*
 * Robolectric tests of the screens that show a parent one student's records: marks by period and
 * by subject, the mark, absence, behaviour and progress dialogs, the student pickers, and the
 * sick-leave letter. Each test signs in through the base class and opens a screen, either through
 * IntentManager and the intent it starts, or through show() with a JSON record passed as an
 * argument. It then polls with waitFor until the server data has landed. Contact buttons are
 * checked only through the intent they start, without opening the next screen.
 */
package net.ixvetec.eschool.sharedlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import net.ixvetec.eschool.sharedlib.activities.ContactEmployeeActivity;
import net.ixvetec.eschool.sharedlib.activities.MarksByPeriodActivity;
import net.ixvetec.eschool.sharedlib.activities.MarksBySubjectActivity;
import net.ixvetec.eschool.sharedlib.fragments.AbsenceDetailsFragment;
import net.ixvetec.eschool.sharedlib.fragments.BehaviorNoteDetailsFragment;
import net.ixvetec.eschool.sharedlib.fragments.MarksDetailsFragment;
import net.ixvetec.eschool.sharedlib.fragments.StudentPickerFragment;
import net.ixvetec.eschool.sharedlib.fragments.StudyProgressDetailsFragment;
import net.ixvetec.eschool.sharedlib.models.DownloadedFile;
import net.ixvetec.eschool.sharedlib.models.Period;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.models.Subject;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.StudentManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J41-J44, J46: the parent's view of a student's records (marks, absences, notes, picker, sick-leave letter). */
public class StudentJobsTest extends EschoolTestCase {

    /**
     * Signs in before students() is read, then wraps the first entry in the Student model.
     */
    private static Student adam() {
        signIn("parent", "parent123");
        return new Student(students().optJSONObject(0));
    }

    @Test
    public void marksByPeriodAndBySubject() {
        Student adam = adam();
        HostActivity host = host();
        // Passes a blank Period; the filter button below shows that the screen then selects the
        // first term.
        IntentManager.MarksByPeriod(host, adam, new Period());
        MarksByPeriodActivity byPeriod = launch(nextStarted());
        RecyclerView rows = byPeriod.findViewById(R.id.rvMarks_by_period);
        Button periods = byPeriod.findViewById(R.id.marks_by_period_filter_btn);
        // Grade 5 is elementary: letters only.
        waitFor(() -> shown(rows).contains("Mathematics\nB+") && shown(rows).contains("English\nA-"));
        assertEquals("First Term", periods.getText().toString());

        periods.performClick();
        // Opens the period dialog and taps its second row, which switches the list to the second
        // term with a single row.
        tapRow(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), 1);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Second Term", periods.getText().toString());
        // Tapping a mark row opens its details as a fragment tagged MarksDetailsFragment inside
        // the same activity.
        tapRow(rows, 0);
        waitFor(() -> byPeriod.getSupportFragmentManager().findFragmentByTag("MarksDetailsFragment") != null);

        // A blank Subject likewise falls back to the first subject, as the filter button confirms.
        // Its marks across periods include B+ and C+.
        IntentManager.MarksBySubject(host, adam, new Subject());
        MarksBySubjectActivity bySubject = launch(nextStarted());
        RecyclerView subjectRows = bySubject.findViewById(R.id.rvMarks_by_subject);
        waitFor(() -> shown(subjectRows).contains("B+") && shown(subjectRows).contains("C+"));
        assertEquals("Mathematics", ((Button) bySubject.findViewById(R.id.marks_by_subject_filter_btn)).getText().toString());
    }

    @Test
    public void markDetailsListDivisionsOrSaysThereAreNone() {
        signIn("parent", "parent123");
        // The period id is left as %d so one JSON shape serves both the period that has divisions
        // (1) and the unannounced one (3).
        String mark = "{\"FK_Student_Class_ID\":3001,\"FK_Course_ID\":501,\"FK_Period_ID\":%d,\"Subject_Name\":\"Mathematics\","
                + "\"Period_Name\":\"First Term\",\"Student_Course_Mark\":\"88\",\"Max_Marks\":\"100\"}";
        HostActivity host = host();
        View details = show(host, new MarksDetailsFragment(), "markJsonObject", String.format(mark, 1)).getView();
        RecyclerView divisions = details.findViewById(R.id.rvMarks_details);
        // Period 1 has three divisions, one of them Midterm, and the header joins the subject and
        // period names with a dash.
        waitFor(() -> divisions.getAdapter().getItemCount() == 3);
        assertTrue(shown(details).contains("Mathematics - First Term"));
        assertTrue(shown(divisions).contains("Midterm"));

        // The final period is not announced yet, so the server gives no divisions.
        View none = show(host, new MarksDetailsFragment(), "markJsonObject", String.format(mark, 3)).getView();
        waitFor(() -> shown(none).contains("No marks details available"));
    }

    @Test
    public void recordDialogsShowTheRecordAndContactItsTeacher() {
        signIn("parent", "parent123");
        HostActivity host = host();
        View absence = show(host, new AbsenceDetailsFragment(), "absenceJsonObject", ABSENCE).getView();
        assertTrue(shown(absence).contains("Sara Haddad"));
        absence.findViewById(R.id.details_contact_btn).performClick();
        Intent started = nextStarted();
        assertEquals(ContactEmployeeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("parent-email", started.getStringExtra("caller"));
        // Both the teacher class id and the student class id are taken from the ABSENCE record
        // itself.
        assertEquals(11, started.getIntExtra("PK_Teacher_Class_ID", 0));
        assertEquals(3001, started.getIntExtra("PK_Student_Class_ID", 0));

        View behaviour = show(host, new BehaviorNoteDetailsFragment(), "behaviourJsonObject", "{\"Student_Name\":\"Adam Mansour\",\"Thumbnail\":\"user_301.png\","
                + "\"Behaviour_Date\":\"02/12/2026\",\"Behaviour_Name\":\"Late to class\",\"FK_Teacher_ID\":103,\"FK_Student_Class_ID\":3001}").getView();
        assertTrue(shown(behaviour).contains("Late to class"));
        behaviour.findViewById(R.id.details_contact_btn).performClick();
        started = nextStarted();
        assertEquals("employee-email", started.getStringExtra("caller"));
        // The behaviour record's FK_Teacher_ID is passed on as PK_Employee_ID.
        assertEquals(103, started.getIntExtra("PK_Employee_ID", 0));

        View progress = show(host, new StudyProgressDetailsFragment(), "progressNoteJsonObject", "{\"Student_Name\":\"Adam Mansour\",\"Thumbnail\":\"user_301.png\","
                + "\"Progress_Note\":\"Reads fluently\",\"Subject_Name\":\"English\",\"Employee_Name\":\"Lina Saleh\"}").getView();
        assertTrue(shown(progress).contains("Reads fluently"));

        // Without a reporting teacher class there is nobody to contact.
        View unreported = show(host, new AbsenceDetailsFragment(), "absenceJsonObject",
                ABSENCE.replace("\"FK_Teacher_Class_ID\":11", "\"FK_Teacher_Class_ID\":0")).getView();
        assertEquals(View.GONE, unreported.findViewById(R.id.details_contact_btn).getVisibility());
    }

    @Test
    public void recordDialogsLeaveTheHostsOwnBarAndHideAMissingReporter() {
        signIn("parent", "parent123");
        HostActivity host = host();
        // A fresh Toolbar is installed so that its ActionBar can be compared by identity after
        // each dialog.
        host.setSupportActionBar(new Toolbar(host));
        ActionBar own = host.getSupportActionBar();
        show(host, new BehaviorNoteDetailsFragment(), "behaviourJsonObject", "{\"Student_Name\":\"Adam Mansour\",\"Thumbnail\":\"user_301.png\"}");
        assertSame(own, host.getSupportActionBar());

        // A record with no reporting teacher may carry a JSON null as its name.
        View absence = show(host, new AbsenceDetailsFragment(), "absenceJsonObject", ABSENCE.replace("\"Sara Haddad\"", "null")).getView();
        assertSame(own, host.getSupportActionBar());
        assertEquals(View.GONE, absence.findViewById(R.id.row_reported_by).getVisibility());
    }

    @Test
    public void parentPicksAStudent() {
        parent();
        HostActivity host = host();
        StudentPickerFragment picker = new StudentPickerFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", "Marks of");
        arguments.putString("caller", "marks");
        arguments.putBoolean("allOptionEnabled", true);
        arguments.putBoolean("hasMarksOptionEnabled", true);
        picker.setArguments(arguments);
        picker.show(host.getSupportFragmentManager(), "picker");
        waitFor(() -> picker.getView() != null);
        RecyclerView rows = picker.getView().findViewById(R.id.rvStudent_picker);
        // "All students" first; Maya's grade has no marks.
        assertEquals(2, rows.getAdapter().getItemCount());
        tapRow(rows, 1);
        // The host records the pick as the student's name, a space, and the caller argument.
        assertEquals("Adam Mansour marks", host.picked.get(0));

        List<Student> chosen = new ArrayList<>();
        // Both option flags are false here, so row 1 of the dialog is the second student rather
        // than an all-students entry.
        StudentManager.PickStudentForParent(new StudentManager.PickStudentForParentCallback() {
            @Override
            public void onStudentSelected(Student student) {
                chosen.add(student);
            }

            @Override
            public void onError(JSONObject response) {
            }
        }, host, "Pick a student", false, false);
        // Polls until the latest dialog is a MaterialDialog that is showing, and only then taps
        // its list.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        tapRow(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), 1);
        assertEquals("Maya Mansour", chosen.get(0).Student_Name);
    }

    @Test
    public void sickLeaveLetterIsSavedAsPdf() throws Exception {
        HostActivity host = host();
        List<DownloadedFile> files = new ArrayList<>();
        // Takes two forms of the student's name plus the class. The file name follows the second
        // name argument, and the finished file is handed to the callback.
        StudentManager.DownloadStudentMedicalLetter(files::add, host, host.getSupportFragmentManager(), "آدم منصور", "Adam Mansour", "Grade 5-A");
        waitFor(() -> !files.isEmpty());
        // The reported name carries a leading slash, while the file itself sits directly in the
        // public Downloads directory.
        assertEquals("/Adam Mansour_sickLeave.pdf", files.get(0).name);
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Adam Mansour_sickLeave.pdf");
        // Decoding as ISO-8859-1 maps every byte to one char, so the binary parts of the PDF
        // decode without error. The check needs the %PDF header and the student line somewhere in
        // the content.
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF") && text.contains("Student: Adam Mansour"));
    }
}
