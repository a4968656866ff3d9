/*
 * Dialog that lets the user pick a student from a list delivered as a sticky EventPassJsonArray.
 * Each onStart rebuilds the list from that array, optionally prefixed with an "All" entry and
 * optionally limited to students with marks, as set by the arguments. A tap reports the student
 * and the "caller" argument to the target fragment if one is set, otherwise to the host activity,
 * and then dismisses the dialog.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.student.StudentsPickerAdapter;
import net.ixvetec.eschool.sharedlib.events.EventPassJsonArray;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class StudentPickerFragment extends DialogFragment {
    /**
     * Filled only by the sticky event; stays null if no EventPassJsonArray was ever posted, in
     * which case onStart leaves the list empty.
     */
    private JSONArray studentsJsonArray;
    private StudentsPickerAdapter studentsPickerAdapter;
    private Context context;

    @Override
    public void onStart() {
        super.onStart();
        // Registering a sticky MAIN subscriber from the main thread delivers the last posted array
        // right away, so studentsJsonArray is set before it is read below.
        EventBus.getDefault().register(this);

        // Both flags default to false when the arguments omit them.
        Boolean allOptionEnabled = getArguments().getBoolean("allOptionEnabled", false);
        Boolean hasMarksOptionEnabled = getArguments().getBoolean("hasMarksOptionEnabled", false);

        List<Student> studentsList = new ArrayList<>();

        if (studentsJsonArray != null) {
            if (allOptionEnabled) {
                // Added before the students so "All" takes position 0.
                studentsList.add(Student.DefaultAllOptionStudent(context));
            }

            for (Student student : Student.fromJson(studentsJsonArray)) {
                if (hasMarksOptionEnabled) {
                    // With the marks filter on, students without marks are dropped.
                    if (student.HasMarks()) {
                        studentsList.add(student);
                    }
                } else {
                    studentsList.add(student);
                }
            }

            // Clearing first keeps repeated starts from stacking duplicate entries.
            studentsPickerAdapter.clear();

            studentsPickerAdapter.addAll(studentsList);
            studentsPickerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        Util.hideKeyboard(context, getActivity().getCurrentFocus());
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventPassJsonArray passArrayEvent) {
        // Keeps only the array; onStart does the list building.
        this.studentsJsonArray = passArrayEvent.getArray();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity is cast unconditionally, so a host that does not implement the
        // listener throws ClassCastException here, even when a target fragment will receive the
        // result.
        activity = (StudentPickerDialogListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_picker, container, false);
        context = getContext();
        CrashReporting.LogActivity(context);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView student_picker;
        TextView student_picker_title;
        Button student_picker_close_button;

        student_picker = view.findViewById(R.id.rvStudent_picker);
        student_picker_title = view.findViewById(R.id.student_picker_title);
        student_picker_close_button = view.findViewById(R.id.student_picker_close_button);
        // The click handler reads the picked student from this list by adapter position.
        final List<Student> students = new ArrayList<>();
        studentsPickerAdapter = new StudentsPickerAdapter(students);

        //we need to set this to true if we want to avoid flickering items
        studentsPickerAdapter.setHasStableIds(true);
        //set adapter
        student_picker.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
        });
        // Fixed size lets the RecyclerView skip relayout of itself when item contents change.
        student_picker.setHasFixedSize(true);
        student_picker.setAdapter(studentsPickerAdapter);

        student_picker_title.setText(getArguments().getString("title"));

        studentsPickerAdapter.setOnItemClickListener(new StudentsPickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A target fragment takes priority over the host activity. The "caller" argument
                // is echoed back so one listener can tell its pickers apart.
                if (getTargetFragment() != null) {
                    ((StudentPickerDialogListener) getTargetFragment()).onStudentPickerFinishedEditDialog(position, students.get(position), getArguments().getString("caller"));
                    getDialog().dismiss();
                } else {
                    activity.onStudentPickerFinishedEditDialog(position, students.get(position), getArguments().getString("caller"));
                    getDialog().dismiss();
                }
            }
        });

        student_picker_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
    }

    public interface StudentPickerDialogListener {
        void onStudentPickerFinishedEditDialog(int position, Student student, String caller);
    }

    /**
     * Assigned in onAttach and used when no target fragment is set.
     */
    private StudentPickerDialogListener activity;
}
