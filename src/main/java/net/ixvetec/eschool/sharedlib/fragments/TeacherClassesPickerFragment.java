/*
 * Dialog that lists the teacher's classes from a server call and returns the tapped one to a
 * listener. The opener supplies "title", "caller" and optionally "allOptionEnabled" arguments.
 * onViewCreated builds the list and calls loadTeacherClasses, which posts the device language to
 * the GetTeacherClasses URL and fills the list, optionally headed by an all-classes entry with ID
 * 0. A tap sends position, class and the "caller" string to the target fragment if one is set,
 * else to the host listener taken in onAttach, then dismisses the dialog.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.TeacherClassesPickerAdapter;
import net.ixvetec.eschool.sharedlib.models.TeacherClass;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

public class TeacherClassesPickerFragment extends DialogFragment{

    private Context context;
    private LinearLayout rootLayout;
    private List<TeacherClass> teacherClasses;
    private ProgressBar mProgressBar;
    private TeacherClassesPickerAdapter teacherClassesPickerAdapter;
    /**
     * Read once when the fragment is constructed.
     */
    private String TeacherClassesUrl = Api.erpApi.GetTeacherClasses;

    /**
     * Host listener, assigned only when no target fragment existed at attach time.
     */
    private TeacherClassesPickerDialogListener activity;

    /**
     * which is the adapter position, so with the all-classes entry enabled it counts from that
     * entry at 0. caller returns the "caller" argument unchanged, letting a host that opens
     * several pickers tell results apart.
     */
    public interface TeacherClassesPickerDialogListener {
        void onTeacherClassesPickerFinishedEditDialog(int which, TeacherClass returnedTeacherClass,String caller);
    }

    public TeacherClassesPickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog without a title bar, using the Holo light no-action-bar dialog theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without a target fragment the host takes the result, so it must implement the
        // listener; any other host fails here with a ClassCastException.
        if (getTargetFragment() == null)
            activity = (TeacherClassesPickerDialogListener) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_teacher_classes_picker, container, false);

        context = getContext();
        CrashReporting.LogActivity(context);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = view.findViewById(R.id.progress_bar);
        RecyclerView recyclerView = view.findViewById(R.id.rvTeacherClasses_picker);
        TextView title = view.findViewById(R.id.teacher_classes_picker_title);
        rootLayout = view.findViewById(R.id.teacher_classes_picker_root_layout);

        Button closeButton = view.findViewById(R.id.teacher_classes_picker_close_button);

        teacherClasses = new ArrayList<>();

        teacherClassesPickerAdapter = new TeacherClassesPickerAdapter(teacherClasses);
        teacherClassesPickerAdapter.setHasStableIds(true);

        // One span, giving a single vertical column.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(teacherClassesPickerAdapter);

        // Arguments are required: "title" and "caller" are read without a null check.
        title.setText(getArguments().getString("title"));


        teacherClassesPickerAdapter.setOnItemClickListener(new TeacherClassesPickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                // The target is checked at tap time; if set, it must implement the listener or the
                // cast throws.
                if(getTargetFragment() != null) {
                    ((TeacherClassesPickerDialogListener) getTargetFragment()).onTeacherClassesPickerFinishedEditDialog(position,teacherClasses.get(position),getArguments().getString("caller"));
                    getDialog().dismiss();
                }
                else {
                    activity.onTeacherClassesPickerFinishedEditDialog(position,teacherClasses.get(position),getArguments().getString("caller"));
                    getDialog().dismiss();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();

            }
        });

        // Started only once the views exist, since both callbacks touch mProgressBar and
        // rootLayout.
        loadTeacherClasses();

    }

    public void loadTeacherClasses(){

        mProgressBar.setVisibility(View.VISIBLE);

        Map<String,String> params = new HashMap<>();
        // Language code of the device locale, such as "en".
        params.put("lang", Locale.getDefault().getLanguage());


        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {
                // The response can arrive after the dialog is gone; getResources would throw on a
                // detached fragment.
                if (!isAdded()) return;
                mProgressBar.setVisibility(View.GONE);
                // Cleared so a repeated load does not duplicate entries.
                teacherClasses.clear();

                if(getArguments() != null ? getArguments().getBoolean("allOptionEnabled",false):false) {
                    //Add option to select all classes
                    TeacherClass allTeacherClasses = new TeacherClass();
                    // ID 0 marks the synthetic all-classes entry, which always sits at position 0.
                    allTeacherClasses.PK_Teacher_Class_ID = 0;
                    allTeacherClasses.Course_Name = getResources().getString(R.string.all_classes);
                    allTeacherClasses.Grade_Name = "";
                    allTeacherClasses.Class_Name_En = "";

                    teacherClasses.add(allTeacherClasses);
                }

                teacherClasses.addAll(TeacherClass.fromJson(jsonObject.optJSONArray("TeacherClasses")));
                teacherClassesPickerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {

                mProgressBar.setVisibility(View.GONE);
                // Only Status -1 shows an error alert; a missing Status reads as 100 and, like any
                // other value, just hides the progress bar.
                int Status = jsonObject.optInt("Status",100);
                if(Status == -1){
                    Alerts.ErrorLoadingData(context,rootLayout);
                }

            }
        }, Request.Method.POST, TeacherClassesUrl, params, context,false, rootLayout);

    }

}
