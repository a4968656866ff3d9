package net.ixvetec.eschool.sharedlib;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import net.ixvetec.eschool.AppTestCase;
import net.ixvetec.eschool.sharedlib.events.EventPassJsonArray;
import net.ixvetec.eschool.sharedlib.fragments.AreaPickerFragment;
import net.ixvetec.eschool.sharedlib.fragments.Pickers.BankPickerFragment;
import net.ixvetec.eschool.sharedlib.fragments.Pickers.DegreePickerFragment;
import net.ixvetec.eschool.sharedlib.fragments.Pickers.JobTitlePickerFragment;
import net.ixvetec.eschool.sharedlib.fragments.Pickers.MartialStatusPickerFragment;
import net.ixvetec.eschool.sharedlib.fragments.StudentPickerFragment;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.utils.Api;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the parent/student screens: the students sticky array, shown text, a host activity. */
public abstract class EschoolTestCase extends AppTestCase {

    /** Hosts the dialogs that report to their activity (the pickers) or set their own toolbar (detail dialogs). */
    public static class HostActivity extends AppCompatActivity implements AreaPickerFragment.AreaPickerDialogListener,
            BankPickerFragment.bankPickerDialogListener, DegreePickerFragment.DegreePickerDialogListener,
            JobTitlePickerFragment.JobTitlePickerDialogListener, MartialStatusPickerFragment.MartialStatusPickerDialogListener,
            StudentPickerFragment.StudentPickerDialogListener {
        public final List<String> picked = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        public void onFinishEditDialog(String name, int id) { picked.add(id + " " + name); }
        public void onBankPickerFinishedEditDialog(int id, String name) { picked.add(id + " " + name); }
        public void onDegreePickerFinishedEditDialog(int id, String name) { picked.add(id + " " + name); }
        public void onJobTitlePickerFinishedEditDialog(int id, String name) { picked.add(id + " " + name); }
        public void onMartialStatusPickerFinishedEditDialog(int id, String name) { picked.add(id + " " + name); }
        public void onStudentPickerFinishedEditDialog(int position, Student student, String caller) {
            picked.add(student.Student_Name + " " + caller);
        }
    }

    /** An absence record as the parent app's absence list hands it to its detail dialog. */
    protected static final String ABSENCE = "{\"Student_Name\":\"Adam Mansour\",\"Grade_Name\":\"Grade 5\",\"Class_Name_En\":\"A\","
            + "\"Attendance_Date\":\"01/12/2026\",\"Attendance_Type_Name\":\"Absent\",\"Excuse_Type_Name\":\"Sick leave\","
            + "\"Description\":\"Fever\",\"Teacher_Name\":\"Sara Haddad\",\"FK_Teacher_Class_ID\":11,\"FK_Student_Class_ID\":3001,"
            + "\"FK_Student_Attendance_Excuse_Type_ID\":1,\"FK_Gender_ID\":1,\"Thumbnail\":\"user_301.png\"}";

    @After
    public void dropStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    protected static HostActivity host() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** The signed-in parent's students with their courses, as the parent screens' host passes them on. */
    protected static JSONArray students() {
        return call(Api.eschoolApi.GetStudentsOfParent, "lang", "en").optJSONArray("Students");
    }

    /** Signs the parent in and posts the students sticky array, as the parent app's main screen does. */
    protected static JSONArray parent() {
        signIn("parent", "parent123");
        JSONArray students = students();
        EventBus.getDefault().postSticky(new EventPassJsonArray(students));
        return students;
    }

    /** Shows a dialog fragment with one argument, as its caller does. */
    protected static <T extends DialogFragment> T show(FragmentActivity host, T dialog, String key, String json) {
        Bundle arguments = new Bundle();
        arguments.putString(key, json);
        dialog.setArguments(arguments);
        dialog.show(host.getSupportFragmentManager(), "dialog");
        waitFor(() -> dialog.getView() != null);
        return dialog;
    }

    /** Taps a list row once the list has laid it out. */
    protected static void tapRow(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Every visible text under a view, one per line. */
    protected static String shown(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(shown(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
