/*
 * Robolectric tests for the screen a parent uses to reach a teacher or an employee, built on the
 * base class's sign-in, launch, polling and test-server helpers. Two small factories build the
 * launch intents. Each test opens the screen with a chosen caller extra, drives the widgets of the
 * page it shows, and then checks either the views or the requests recorded by the test server. The
 * e-mail checks compare `server.emails()` before and after a send and read its last entry, so they
 * rely on that list growing in send order. The booking and office-hour tests depend on the sign-in
 * and on sticky EventBus objects being in place before the screen starts.
 */
package net.ixvetec.eschool.sharedlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import net.ixvetec.eschool.sharedlib.activities.ContactEmployeeActivity;
import net.ixvetec.eschool.sharedlib.activities.Parent.ParentTeachersPickerActivity;
import net.ixvetec.eschool.sharedlib.events.EventPassJsonArray;
import net.ixvetec.eschool.sharedlib.events.EventPassJsonObject;
import net.ixvetec.eschool.sharedlib.fragments.AbsenceDetailsFragment;
import net.ixvetec.eschool.sharedlib.fragments.Contact.SendEmailToEmployeeFragment;
import net.ixvetec.eschool.sharedlib.fragments.Contact.SendEmailToTeacherFragment;
import net.ixvetec.eschool.sharedlib.fragments.ScheduleTeacherAppointmentWithParentFragment;
import net.ixvetec.eschool.sharedlib.messaging.SignalRService;
import net.ixvetec.eschool.sharedlib.models.ReservedAppointment;
import net.ixvetec.eschool.sharedlib.utils.Api;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/** J36-J40: the parent contacts a teacher or employee (ContactEmployeeActivity and its pages). */
public class ParentJobsTest extends EschoolTestCase {

    /** The intent ParentTeachersPickerActivity builds for Adam Mansour's class. */
    private static Intent contact(String caller, int teacherClassId) {
        // Only the caller and the teacher class vary; the student class, the student name and the
        // title suffix are fixed. The caller string picks which page the screen shows, as the
        // tests below check for "parent", "parent-email" and "parent-appointment".
        return new Intent(app(), ContactEmployeeActivity.class).putExtra("caller", caller).putExtra("PK_Teacher_Class_ID", teacherClassId)
                .putExtra("PK_Student_Class_ID", 3001).putExtra("Student_Name", "Adam Mansour").putExtra("email_title", "Homework");
    }

    /**
     * This is the employee variant: caller "employee-email" with an employee id in place of the
     * teacher and student class ids. The fixed title is later expected back unchanged as the
     * e-mail subject.
     */
    private static Intent employee(int employeeId) {
        return new Intent(app(), ContactEmployeeActivity.class).putExtra("caller", "employee-email")
                .putExtra("PK_Employee_ID", employeeId).putExtra("email_title", "About the behaviour note");
    }

    /**
     * The list must not be empty; with no e-mails recorded, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static JsonObject lastEmail() {
        List<JsonObject> emails = server.emails();
        return emails.get(emails.size() - 1);
    }

    /**
     * Checks three entry routes. The plain "parent" caller shows three tabs and the teacher's name
     * in the header. The employee caller hides the tab strip and puts two lines in the toolbar. A
     * teacher who taps contact on an absence reaches the teacher page with the student passed as a
     * fragment argument.
     */
    @Test
    public void contactScreenShowsTheTabsOfEachCaller() {
        // The returned array is kept so that its first student can be posted as the sticky object
        // further down, after the sign-in changes.
        JSONArray students = parent();
        ContactEmployeeActivity screen = launch(contact("parent", 11));
        // The prefilled subject joins the Student_Name extra, the student's class and the
        // email_title extra.
        assertTrue(shown(fragment(screen, SendEmailToTeacherFragment.class).getView()).contains("Message from the parents of Adam Mansour (Grade 5-A) Homework"));
        assertEquals(3, ((TabLayout) screen.findViewById(R.id.sliding_tabs)).getTabCount());
        assertEquals("Sara Haddad", ((TextView) screen.findViewById(R.id.tv_teacher_name)).getText().toString());

        ContactEmployeeActivity toEmployee = launch(employee(103));
        // The returned page is not used; this part only checks the toolbar text and the tab strip.
        fragment(toEmployee, SendEmailToEmployeeFragment.class);
        assertEquals("Lina Saleh\nEnglish\n", shown(toEmployee.findViewById(R.id.toolbar_layout)));
        assertEquals(View.GONE, toEmployee.findViewById(R.id.sliding_tabs).getVisibility());

        // Any role but parent or student contacts from an absence with "student-email"; the screen
        // takes that student from the sticky object.
        signIn("teacher", "teacher123");
        // The post is sticky and comes before the click, so the screen started afterwards can
        // still pick up the student when it registers; a plain post would already be gone by then.
        EventBus.getDefault().postSticky(new EventPassJsonObject(students.optJSONObject(0)));
        show(host(), new AbsenceDetailsFragment(), "absenceJsonObject", ABSENCE).getView().findViewById(R.id.details_contact_btn).performClick();
        // nextStarted() returns the intent the absence button fired, and that intent is launched
        // here so its fragment arguments can be inspected.
        ContactEmployeeActivity fromAbsence = launch(nextStarted());
        assertTrue(fragment(fromAbsence, SendEmailToTeacherFragment.class).getArguments().getString("studentJsonObject").contains("Adam Mansour"));
    }

    /**
     * Taps the second teacher in the first group of the picker. The picker must then forward
     * caller "parent", that teacher's class id, and the student's class id and name.
     */
    @Test
    public void parentPicksATeacherToContact() {
        signIn("parent", "parent123");
        ParentTeachersPickerActivity picker = launch(new Intent(app(), ParentTeachersPickerActivity.class)
                .putExtra("title", "Teachers").putExtra("caller", "contactTeacher_Parent"));
        ExpandableListView list = picker.findViewById(R.id.teacher_picker_expandable_list_view);
        // The list fills from the server after launch, so the test polls until both groups are
        // present before clicking.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(shown(list).contains("Lina Saleh"));
        // performItemClick works on flat rows, which count group headers as rows, so the packed
        // (group 0, child 1) position is converted first.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);

        Intent started = nextStarted();
        assertEquals(ContactEmployeeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("parent", started.getStringExtra("caller"));
        assertEquals(14, started.getIntExtra("PK_Teacher_Class_ID", 0));
        assertEquals(3001, started.getIntExtra("PK_Student_Class_ID", 0));
        assertEquals("Adam Mansour", started.getStringExtra("Student_Name"));
    }

    /**
     * An empty editor must block the send with a warning and no request. A filled editor sends
     * exactly what is then read back as To, From, Subject and Body.
     */
    @Test
    public void parentEmailsTheTeacher() {
        parent();
        ContactEmployeeActivity screen = launch(contact("parent-email", 11));
        View page = fragment(screen, SendEmailToTeacherFragment.class).getView();
        // The count is taken before the click so that the empty-message case can prove nothing
        // reached the server.
        int sent = server.emails().size();
        page.findViewById(R.id.btn_send_email).performClick();
        // The whole window is searched rather than the page, so the warning is found wherever it
        // is drawn.
        waitFor(() -> shown(screen.getWindow().getDecorView()).contains("Write a message first."));
        assertEquals(sent, server.emails().size());

        ((RichEditor) page.findViewById(R.id.editor)).setHtml("<p>Is there a test on Sunday?</p>");
        page.findViewById(R.id.btn_send_email).performClick();
        // The null check is needed because getLatestDialog() is null until some dialog has opened.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your email was sent."));
        assertEquals("sara.haddad@greenvalley.example", lastEmail().get("To").getAsString());
        assertEquals("khaled.mansour@mail.example", lastEmail().get("From").getAsString());
        assertEquals("Message from the parents of Adam Mansour (Grade 5-A) Homework", lastEmail().get("Subject").getAsString());
        // The body is sent as the editor's HTML, tags included.
        assertEquals("<p>Is there a test on Sunday?</p>", lastEmail().get("Body").getAsString());
    }

    @Test
    public void parentEmailsAnEmployee() {
        signIn("parent", "parent123");
        ContactEmployeeActivity screen = launch(employee(103));
        View page = fragment(screen, SendEmailToEmployeeFragment.class).getView();
        int sent = server.emails().size();
        ((RichEditor) page.findViewById(R.id.editor)).setHtml("<p>Thank you for the note.</p>");
        page.findViewById(R.id.btn_send_email).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your email was sent."));
        // The recipient address is not in the intent, so it comes from the record behind employee
        // id 103.
        assertEquals("lina.saleh@greenvalley.example", lastEmail().get("To").getAsString());
        assertEquals("About the behaviour note", lastEmail().get("Subject").getAsString());
        assertEquals("<p>Thank you for the note.</p>", lastEmail().get("Body").getAsString());
    }

    /**
     * Covers two outcomes. When the server refuses, the reason appears in a dialog. When the
     * screen is recreated before the reply, the e-mail is still recorded and no toast is raised.
     */
    @Test
    public void employeeEmailRefusedSaysWhyAndOneSentFromATurnedScreenEndsQuietly() {
        signIn("parent", "parent123");
        // The accountant has no e-mail address, so the server refuses.
        View refused = fragment(launch(employee(102)), SendEmailToEmployeeFragment.class).getView();
        ((RichEditor) refused.findViewById(R.id.editor)).setHtml("<p>About the fees</p>");
        refused.findViewById(R.id.btn_send_email).performClick();
        // The refusal text arrives in a dialog, the same way the success message does.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The teacher has no e-mail"));

        // A controller is used instead of launch() so the screen can be recreated while its
        // request is still pending.
        ActivityController<ContactEmployeeActivity> screen = launchController(employee(103));
        View page = fragment(screen.get(), SendEmailToEmployeeFragment.class).getView();
        int sent = server.emails().size();
        ((RichEditor) page.findViewById(R.id.editor)).setHtml("<p>Thank you for the note.</p>");
        page.findViewById(R.id.btn_send_email).performClick();
        // Recreating before replied() makes the reply land after the original page is gone. The
        // asserts then show the send still counted once and nothing was shown for the dead screen.
        screen.recreate();
        replied();
        assertEquals(sent + 1, server.emails().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Books a free slot, confirms through the appointments API that the booking exists, cancels it
     * from the page, and confirms through the same API that it is gone.
     */
    @Test
    public void parentBooksAndCancelsAMeeting() {
        parent();
        ContactEmployeeActivity screen = launch(contact("parent-appointment", 14));
        View page = fragment(screen, ScheduleTeacherAppointmentWithParentFragment.class).getView();
        ExpandableListView officeHours = page.findViewById(R.id.schedule_appointment_office_hours_list);
        waitFor(() -> officeHours.getExpandableListAdapter().getGroupCount() == 1);

        // The first free slot of the teacher's office hours, tapped on the calendar.
        CompactCalendarView calendar = page.findViewById(R.id.schedule_appointment_compact_calendar_view);
        Date free = null;
        Calendar day = Calendar.getInstance();
        // Starts from tomorrow and walks forward up to 70 days, stopping at the first day that has
        // an event whose ReservedAppointment is not reserved. For example, if days 1 and 2 hold
        // only reserved slots and day 3 has an open one, free ends as day 3. If no day qualifies,
        // free stays null.
        for (int days = 0; free == null && days < 70; days++) {
            day.add(Calendar.DATE, 1);
            for (Event event : calendar.getEvents(day.getTime()))
                if (!((ReservedAppointment) event.getData()).isReserved) free = day.getTime();
        }
        // The calendar's own listener is read by reflection through its controller, so the test
        // can call onDayClick directly instead of touching the drawn day.
        CompactCalendarView.CompactCalendarViewListener taps = ReflectionHelpers.getField(
                ReflectionHelpers.getField(calendar, "compactCalendarController"), "listener");
        taps.onDayClick(free);
        ListView slots = page.findViewById(R.id.schedule_appointment_list_view);
        // Exactly one slot is listed for the chosen day; it is tapped and the booking is
        // confirmed.
        assertEquals(1, slots.getAdapter().getCount());
        slots.performItemClick(null, 0, 0);
        confirm();

        View booked = page.findViewById(R.id.schedule_appointment_reserved_appointment_layout);
        waitFor(() -> booked.getVisibility() == View.VISIBLE);
        assertTrue(shown(booked).contains("Lina Saleh"));
        String id = ((TextView) page.findViewById(R.id.schedule_appointment_reserved_appointment_id)).getText().toString();
        // The trailing comma stops the id from matching as the prefix of a longer id; id 7 would
        // otherwise also match 71.
        String held = "\"PK_Parent_Teacher_Appointment_ID\":" + id + ",";
        assertTrue(call(Api.eschoolApi.GetParentAppointments, "studentClassId", "3001").toString().contains(held));

        page.findViewById(R.id.schedule_appointment_cancel_appointment).performClick();
        confirm();
        // Cancelling swaps the layouts back: the booked panel is hidden and the calendar is shown
        // again.
        waitFor(() -> booked.getVisibility() == View.GONE && page.findViewById(R.id.schedule_appointment_calendar_layout).getVisibility() == View.VISIBLE);
        assertFalse(call(Api.eschoolApi.GetParentAppointments, "studentClassId", "3001").toString().contains(held));
    }

    /** An office hour whose start is written without seconds (12:15) still lists with the teacher's other days. */
    @Test
    public void officeHourStartWithoutSecondsStillLists() {
        // Uses a second parent account, with its own student class 3003 replacing the default 3001
        // in the intent below.
        signIn("parent2", "parent2pass");
        EventBus.getDefault().postSticky(new EventPassJsonArray(students()));
        // The connection count for parent 202 is taken first so the finally block can wait for it
        // to return to this value.
        int connections = server.hubConnections(202);
        SignalRService hub = hostSignalRService();
        try {
            // setup() drives the activity through create, start and resume, so the fragment's view
            // exists before it is searched.
            ContactEmployeeActivity screen = Robolectric.buildActivity(ContactEmployeeActivity.class,
                    contact("parent-appointment", 11).putExtra("PK_Student_Class_ID", 3003).putExtra("Student_Name", "Rami Youssef")).setup().get();
            ExpandableListView officeHours = fragment(screen, ScheduleTeacherAppointmentWithParentFragment.class).getView()
                    .findViewById(R.id.schedule_appointment_office_hours_list);
            // Three groups are expected, so the start time without seconds must parse like the
            // others instead of dropping its day.
            waitFor(() -> officeHours.getExpandableListAdapter().getGroupCount() == 3);
        } finally {
            // parent2 leaves the hub again, so the chat tests see parent2 go offline when their own connection stops.
            hub.onDestroy();
            // Waits until the disconnect reaches the server, so later tests start from the same
            // count as before.
            waitFor(() -> server.hubConnections(202) == connections);
        }
    }
}
