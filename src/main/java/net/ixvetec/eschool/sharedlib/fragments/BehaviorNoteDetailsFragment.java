/*
 * A full-screen dialog showing one behaviour record, which is passed as JSON under the
 * "behaviourJsonObject" argument and decoded with Gson in onViewCreated. It fills the student
 * header, date, violation, procedure and reporter from that record. The OK button dismisses the
 * dialog. The contact button opens ContactEmployeeActivity addressed to the recording teacher with
 * a prefilled email title; it is hidden for users with the student role. Toolbar and options menu
 * items are consumed or passed on without any action of their own.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.activities.ContactEmployeeActivity;
import net.ixvetec.eschool.sharedlib.models.Behaviour;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

public class BehaviorNoteDetailsFragment extends DialogFragment {

    private Behaviour behaviour;
    /**
     * Captured in onCreateView and used in onViewCreated for the colour lookup, the role check and
     * the contact intent.
     */
    private Context context;

    public BehaviorNoteDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Applies the MyAnimation style to the dialog window's enter and exit animations.
        dialog.getWindow().getAttributes().windowAnimations = R.style.MyAnimation;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu makes the host call onCreateOptionsMenu and onOptionsItemSelected for
        // this fragment.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getContext();
        CrashReporting.LogActivity(context);
        View view = inflater.inflate(R.layout.fragment_behavior_note_details, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Toolbar item clicks return true, so they are consumed without doing anything.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });
        // The menu goes straight into the toolbar; the casts below require the host to be an
        // AppCompatActivity.
        toolbar.inflateMenu(R.menu.menu_behavior_details);
        // Only a host without an action bar of its own takes this toolbar as one; another host
        // keeps its bar, which outlives the dialog.
        if (((AppCompatActivity)getActivity()).getSupportActionBar() == null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        toolbar.setTitle(getResources().getString(R.string.behavior_details_title));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be set, or getArguments returns null and this line throws; Gson fills
        // the Behaviour fields by matching JSON names.
        behaviour = new Gson().fromJson(getArguments().getString("behaviourJsonObject", ""), Behaviour.class);

        TextView tvStudentName = view.findViewById(R.id.item_student_picker_student_name);
        TextView tvStudentClass = view.findViewById(R.id.item_student_picker_student_class);
        ImageView ivStudentProfile = view.findViewById(R.id.item_student_picker_student_profile);
        View llColor = view.findViewById(R.id.item_student_picker_student_color);
        // The colour strip always uses negative_color, whatever the record holds.
        llColor.setBackgroundColor(ContextCompat.getColor(context, R.color.negative_color));

        // The profile picture is chosen from the gender id and the thumbnail name.
        PicManipulationUtility.SetStudentProfilePictureFromImageName(ivStudentProfile, behaviour.FK_Gender_ID, behaviour.Thumbnail);
        TextView tvDate = view.findViewById(R.id.fragment_behavior_note_details_date);
        TextView tvViolationDetails = view.findViewById(R.id.fragment_behavior_note_details_violation_details);
        TextView tvViolationProcedure = view.findViewById(R.id.fragment_behavior_note_details_violation_procedure);
        TextView tvReportedBy = view.findViewById(R.id.fragment_behavior_note_details_reported_by);

        LinearLayout llOkButton = view.findViewById(R.id.details_ok_btn);
        LinearLayout llContactButton = view.findViewById(R.id.details_contact_btn);

        llOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Student-role users never see the contact button; its listener is still attached but
        // cannot be reached.
        if(TokenAttributes.hasRole(context, Api.userRoles.EschoolStudent))
            llContactButton.setVisibility(View.GONE);
        llContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins four parts with single spaces: the "regarding" text, the date, the "for
                // student" text and the name. For example, parts A, D, B and N give "A D B N".
                String emailTitle = String.format("%s %s %s %s",getResources().getString(R.string.regarding_behaviour_recorded_on)
                        ,behaviour.Behaviour_Date, getResources().getString(R.string.behavior_for_student), behaviour.Student_Name);
                // ContactEmployeeActivity reads these extras by key; "caller" is fixed to
                // "employee-email".
                Intent in = new Intent(context, ContactEmployeeActivity.class);
                in.putExtra("caller","employee-email");
                in.putExtra("PK_Employee_ID", behaviour.FK_Teacher_ID);
                in.putExtra("PK_Student_Class_ID", behaviour.FK_Student_Class_ID);
                in.putExtra("Student_Name", behaviour.Student_Name);
                in.putExtra("email_title", emailTitle);
                startActivity(in);
            }
        });

        tvStudentName.setText(behaviour.Student_Name);
        // Shown as grade and class joined by " - ", so "5" and "B" give "5 - B".
        tvStudentClass.setText(String.format("%s - %s", behaviour.Grade_Name, behaviour.Class_Name_En));
        tvDate.setText(behaviour.Behaviour_Date);
        tvViolationDetails.setText(behaviour.Behaviour_Name);
        tvViolationProcedure.setText(behaviour.Behaviour_Procedure);
        tvReportedBy.setText(behaviour.Employee_Name);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the host or by other fragments, so only this
        // fragment's items show, and each item appears once.
        menu.clear();
        inflater.inflate(R.menu.menu_behavior_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false lets other handlers process the selection.
        return false;
    }
}
