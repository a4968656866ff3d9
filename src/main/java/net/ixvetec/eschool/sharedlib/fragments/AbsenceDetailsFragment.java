/*
 * Shows one absence record in a dialog, built from a JSON string passed in the arguments under
 * "absenceJsonObject" and parsed with Gson into an Absence. onCreate sets the style and the
 * options-menu flag, and onCreateView inflates the layout, sets up the toolbar and stores the
 * context. onViewCreated runs after that and relies on the stored context: it fills the fields,
 * colors them by excuse type and wires the two buttons. The OK button dismisses the dialog, and
 * the contact button starts ContactEmployeeActivity with extras that depend on the user's role.
 * Students never see the contact button, and it is also hidden when the reporting teacher or
 * either class id is missing.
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
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.activities.ContactEmployeeActivity;
import net.ixvetec.eschool.sharedlib.models.Absence;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

public class AbsenceDetailsFragment extends DialogFragment {

    /**
     * Set in onCreateView and read by onViewCreated and the contact click handler, so both depend
     * on onCreateView having run first.
     */
    private Context context;
    /**
     * Parsed from the arguments in onViewCreated; the contact click handler reads it later, so it
     * must stay set while the view exists.
     */
    private Absence absence;

    /**
     * Fragments are recreated through a public no-argument constructor, so the absence comes only
     * from the arguments bundle.
     */
    public AbsenceDetailsFragment() {
    }

    //region Fragments main
    @Override
    public void onStart() {
        super.onStart();
    }// end onStart

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The animation style is written into the window's attributes before the dialog is
        // returned, so it governs the dialog's enter and exit transitions.
        dialog.getWindow().getAttributes().windowAnimations = R.style.MyAnimation;
        return dialog;
    } // end onCreateDialog

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing an ordinary activity theme rather than a dialog theme gives the dialog that
        // theme's window, and the layout's own toolbar serves as its title bar.
        setStyle(STYLE_NORMAL,android.R.style.Theme_Material_Light_NoActionBar);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected below are not called
        // for this fragment.
        setHasOptionsMenu(true);
    } // end onCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_absence_details, container, false);
        context = getContext();

        CrashReporting.LogActivity(context);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Every toolbar item click is consumed by returning true and does nothing else, so the
        // items inflated on the next line have no action.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });
        toolbar.inflateMenu(R.menu.menu_absence_details);
        // Only a host without an action bar of its own takes this toolbar as one; another host
        // keeps its bar, which outlives the dialog.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() == null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // The title is set on the toolbar itself, whether or not it became the support action bar
        // above.
        toolbar.setTitle(getResources().getString(R.string.absence_details_title));

        return rootView;
    } // end onCreateView

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The caller must put the serialized Absence under "absenceJsonObject", because the lines
        // below read its fields with no null check.
        String strAbsence = getArguments().getString("absenceJsonObject", "");
        absence=new Gson().fromJson(strAbsence, Absence.class);

        final TextView txtStudentName = view.findViewById(R.id.item_student_picker_student_name);
        final TextView txtStudentClass = view.findViewById(R.id.item_student_picker_student_class);
        final ImageView studentPicture = view.findViewById(R.id.item_student_picker_student_profile);
        final View studentColor = view.findViewById(R.id.item_student_picker_student_color);
        final TableRow rowReportedBy = view.findViewById(R.id.row_reported_by);
        PicManipulationUtility.SetStudentProfilePictureFromImageName(studentPicture, absence.FK_Gender_ID, absence.Thumbnail);

        final TextView txtDate = view.findViewById(R.id.fragment_absence_details_date);
        final TextView txtAbsenceType = view.findViewById(R.id.fragment_absence_details_absence_type);
        final TextView txtDetails = view.findViewById(R.id.fragment_absence_details_details);
        final TextView txtExcuseType = view.findViewById(R.id.fragment_absence_details_excuse_type);
        final TextView txtReportedBy = view.findViewById(R.id.fragment_absence_details_reported_by);
        final LinearLayout btnOk=view.findViewById(R.id.details_ok_btn);
        final LinearLayout btnContact=view.findViewById(R.id.details_contact_btn);

        // Excuse type 1 paints the strip, absence type and excuse type with positive_color, and
        // type 2 with negative_color; any other id, 0 included, falls through to
        // negative_color_end.
        if(absence.FK_Student_Attendance_Excuse_Type_ID==1){
            studentColor.setBackgroundColor(ContextCompat.getColor(context, R.color.positive_color));
            txtAbsenceType.setTextColor(ContextCompat.getColor(context, R.color.positive_color));
            txtExcuseType.setTextColor(ContextCompat.getColor(context, R.color.positive_color));
        } else if(absence.FK_Student_Attendance_Excuse_Type_ID==2){
            studentColor.setBackgroundColor(ContextCompat.getColor(context, R.color.negative_color));
            txtAbsenceType.setTextColor(ContextCompat.getColor(context, R.color.negative_color));
            txtExcuseType.setTextColor(ContextCompat.getColor(context, R.color.negative_color));
        } else {
            studentColor.setBackgroundColor(ContextCompat.getColor(context, R.color.negative_color_end));
            txtAbsenceType.setTextColor(ContextCompat.getColor(context, R.color.negative_color_end));
            txtExcuseType.setTextColor(ContextCompat.getColor(context, R.color.negative_color_end));
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbsenceDetailsFragment.this.dismiss();
            }
        });

        // This check only hides the button and its listener is still attached below; the later
        // teacher and class check can hide it too, but nothing here shows it again.
        if(TokenAttributes.hasRole(context, Api.userRoles.EschoolStudent))
        {
            btnContact.setVisibility(View.GONE);
        }
        btnContact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(context, ContactEmployeeActivity.class);
                // Parents send both class ids and the student name; every other role that reaches
                // this point sends only the teacher class id with caller "student-email".
                if (TokenAttributes.hasRole(context, Api.userRoles.EschoolParent))
                {
                    i.putExtra("caller", "parent-email");
                    i.putExtra("PK_Teacher_Class_ID", absence.FK_Teacher_Class_ID);
                    i.putExtra("PK_Student_Class_ID", absence.FK_Student_Class_ID);
                    i.putExtra("Student_Name", absence.Student_Name);
                }
                else
                {
                    i.putExtra("caller", "student-email");
                    i.putExtra("PK_Teacher_Class_ID", absence.FK_Teacher_Class_ID);
                }
                // Built at click time from a leading " - ", the localized phrase, a space and
                // Attendance_Date exactly as stored in the Absence.
                i.putExtra("email_title", String.format(" - %s %s", getResources().getString(R.string.regarding_absence_and_tardiness_recorded_on), absence.Attendance_Date));
                startActivity(i);
            }
        });

        txtStudentName.setText(absence.Student_Name);
        // Grade and English class name are joined with " - "; String.format prints a null field as
        // the text "null".
        txtStudentClass.setText(String.format("%s - %s", absence.Grade_Name, absence.Class_Name_En));
        txtDate.setText(absence.Attendance_Date);
        txtAbsenceType.setText(absence.Attendance_Type_Name);
        txtDetails.setText(absence.Description);
        txtExcuseType.setText(absence.Excuse_Type_Name);
        // A missing teacher arrives as a real null or as the literal string "null". Either class
        // id being 0 also hides the reporter row and the contact button, whatever the role.
        if (absence.Teacher_Name == null || absence.Teacher_Name.equals("null") || absence.FK_Teacher_Class_ID==0 || absence.FK_Student_Class_ID==0) {
            rowReportedBy.setVisibility(View.GONE);
            btnContact.setVisibility(View.GONE);
            txtReportedBy.setText("");
        }else{
            txtReportedBy.setText(absence.Teacher_Name);
        }
    }// end onViewCreated
    //endregion

    //region Fragments main (options menu)
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        // Clearing first drops items the host or other fragments put into the shared options menu,
        // so only the absence-details menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_absence_details,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Returning false marks every item as unhandled here, so the selection goes on to the host
        // activity's normal processing.
        return false;
    }
    //endregion
}// end class AbsenceDetailsFragment
