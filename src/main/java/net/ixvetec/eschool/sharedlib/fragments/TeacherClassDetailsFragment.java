/*
 * Shows one teacher class's details from a JSON snapshot passed in at creation. newInstance stores
 * the class JSON as a string argument. onCreateView parses it back, builds a TeacherClass from its
 * "TeacherClass" object and copies that object's fields into seven text views of the inflated
 * layout. Nothing is loaded or refreshed here, so the screen shows exactly what the JSON held when
 * newInstance was called.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.TeacherClass;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class TeacherClassDetailsFragment extends Fragment {

    private Context context;

    public TeacherClassDetailsFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the JSON as a string because a Bundle cannot hold a JSONObject. Arguments are kept
     * when the framework recreates the fragment through the empty constructor.
     */
    public static TeacherClassDetailsFragment newInstance(JSONObject classDetailsJsonObject) {
        Bundle args = new Bundle();
        args.putString("classDetailsJsonObject",classDetailsJsonObject.toString());
        TeacherClassDetailsFragment fragment = new TeacherClassDetailsFragment();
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
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_teacher_class_details, container, false);

        context =getContext();
        CrashReporting.LogActivity(context);


        // Starts as an empty object so a parse failure still leaves an object to read;
        // optJSONObject on it then returns null.
        JSONObject classDetailsJsonObject = new JSONObject();
        try {
            // getArguments() is null unless the fragment was created through newInstance, so that
            // is a precondition here.
            classDetailsJsonObject = new JSONObject(getArguments().getString("classDetailsJsonObject"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TeacherClass tc = new TeacherClass(classDetailsJsonObject.optJSONObject("TeacherClass"));

        //Initialize views

        TextView course_name_tv = view.findViewById(R.id.teacher_class_course_name);
        TextView class_name_tv = view.findViewById(R.id.teacher_class_name);
        TextView students_count_tv = view.findViewById(R.id.teacher_class_students_count);
        TextView school_year_tv = view.findViewById(R.id.teacher_class_school_year);
        TextView weight_tv = view.findViewById(R.id.teacher_class_weight);
        TextView included_in_general_tv = view.findViewById(R.id.teacher_class_included_in_total);
        TextView is_elective_tv = view.findViewById(R.id.teacher_class_is_elective);





        //Set values

        course_name_tv.setText(tc.Course_Name);
        class_name_tv.setText(tc.TeacherGradeAndClass(""));
        // Formatting with "%s" hands setText a CharSequence built from the value's string form,
        // whatever the field's type.
        students_count_tv.setText(String.format("%s",tc.Students_Count));
        school_year_tv.setText(tc.School_Year);
        weight_tv.setText(tc.Hours_Number);
        included_in_general_tv.setText(String.format("%s",tc.Is_Included_In_Total));
        is_elective_tv.setText(String.format("%s",tc.Is_Elective));


        return view;
    }

}
