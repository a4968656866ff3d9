/*
 * Shows a class's students in a four-column staggered grid. newInstance stores the class JSON as a
 * string argument. onCreateView parses it, converts the "TeacherClass" object's "Students" array
 * with Student.fromJson and hands the list to StudentClassDetailsAdapter in "grid" mode. A
 * JSONException leaves the grid empty. Taps on items do nothing.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.StudentClassDetailsAdapter;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class TeacherClassStudentsFragment extends Fragment {

    private Context context;

    private FrameLayout flRootLayout;

    public TeacherClassStudentsFragment() {
        // Required empty public constructor
    }


    public static TeacherClassStudentsFragment newInstance(JSONObject classDetailsJsonObject) {
        Bundle args = new Bundle();
        args.putString("classDetailsJsonObject",classDetailsJsonObject.toString());
        TeacherClassStudentsFragment fragment = new TeacherClassStudentsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getContext();
        CrashReporting.LogActivity(context);

        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_teacher_class_students, container, false);

        flRootLayout = view.findViewById(R.id.teacher_class_students_root_layout);

        RecyclerView rvStudents = view.findViewById(R.id.rvStudents);

        List<Student> students = new ArrayList<>();

        try {
            JSONObject classDetailsJsonObject = new JSONObject(getArguments().getString("classDetailsJsonObject"));
            // Added into the pre-created list, so a parse failure yields an empty list rather than
            // null.
            students.addAll(Student.fromJson(classDetailsJsonObject.optJSONObject("TeacherClass").optJSONArray("Students")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context) {
        };

        // Four vertical spans: with equal item heights, 10 students fill rows of 4, 4 and 2.
        RecyclerView.LayoutManager gridLayoutManager = new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL) {
        };

        // Create adapter with the class students
        StudentClassDetailsAdapter adapter = new StudentClassDetailsAdapter(students,"grid");
        // Set before setAdapter because RecyclerView refuses to change stable-ID mode once the
        // adapter has observers. Stable IDs let RecyclerView match items across data changes by
        // getItemId.
        adapter.setHasStableIds(true);



        // Set layout manager to position the items
        rvStudents.setLayoutManager(gridLayoutManager);
        // Declares that the RecyclerView's own size does not change with its content.
        rvStudents.setHasFixedSize(true);
        // Attach the adapter to the recyclerview to populate items
        rvStudents.setAdapter(adapter);

        // Item taps are received but ignored.
        adapter.setOnItemClickListener(new StudentClassDetailsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

            }
        });

        return view;
    }

}
