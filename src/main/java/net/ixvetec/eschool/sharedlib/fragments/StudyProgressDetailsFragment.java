/*
 * Displays a single study progress note in a full-screen dialog. The note arrives as a JSON string
 * argument that Gson turns into a ProgressNote, whose fields fill the student header and note
 * details. Its type sets a positive or negative colour marker. The contact button is hidden for
 * students. The OK button dismisses the dialog, and toolbar or options menu items consume the
 * click or fall through without any action of their own.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.app.Dialog;
import android.content.Context;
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
import net.ixvetec.eschool.sharedlib.models.ProgressNote;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

public class StudyProgressDetailsFragment extends DialogFragment {
    /**
     * Rebuilt from the arguments in every onViewCreated, so a recreated dialog shows the same
     * note.
     */
    private ProgressNote progressNote;
    private Context context;

    public StudyProgressDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Sets the enter and exit animation on the dialog's window.
        dialog.getWindow().getAttributes().windowAnimations = R.style.MyAnimation;

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full activity theme rather than a dialog theme, giving the window a full-screen
        // look.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar);

        // Without this, onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_progress_details, container, false);
        context = getContext();
        CrashReporting.LogActivity(context);

        // ToolBar
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Consumes every toolbar item click without acting on it.
                return true;
            }
        });

        // The menu is inflated straight onto the toolbar so it shows even when the host keeps its
        // own action bar.
        toolbar.inflateMenu(R.menu.menu_study_progress_details);

        // Only a host without an action bar of its own takes this toolbar as one; another host
        // keeps its bar, which outlives the dialog.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() == null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        toolbar.setTitle(getResources().getString(R.string.study_progress_title));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView item_student_picker_student_name, item_student_picker_student_class,
                notes, date, subject, teacher;
        ImageView item_student_picker_student_profile;
        View item_student_picker_student_color;

        item_student_picker_student_name = view.findViewById(R.id.item_student_picker_student_name);
        item_student_picker_student_class = view.findViewById(R.id.item_student_picker_student_class);
        item_student_picker_student_profile = view.findViewById(R.id.item_student_picker_student_profile);
        item_student_picker_student_color = view.findViewById(R.id.item_student_picker_student_color);

        // The arguments must carry "progressNoteJsonObject"; Gson maps JSON keys to ProgressNote
        // fields of the same name, such as Student_Name.
        progressNote = new Gson().fromJson(getArguments().getString("progressNoteJsonObject"),
                ProgressNote.class);

        PicManipulationUtility.SetStudentProfilePictureFromImageName(item_student_picker_student_profile,
                progressNote.FK_Gender_ID, progressNote.Thumbnail);

        // Type 2 is treated as negative; every other value, including 0 or an unknown type, gets
        // the positive colour.
        if (progressNote.FK_Progress_Note_Type_ID == 2) {
            // Negative
            item_student_picker_student_color.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.negative_color));
        } else {
            // Positive
            item_student_picker_student_color.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.positive_color));
        }

        date = view.findViewById(R.id.studyProgress_Date);
        notes = view.findViewById(R.id.studyProgress_Notes);
        subject = view.findViewById(R.id.studyProgress_Subject);
        teacher = view.findViewById(R.id.studyProgress_Teacher);

        LinearLayout ok_btn, contact_btn;

        ok_btn = view.findViewById(R.id.details_ok_btn);
        contact_btn = view.findViewById(R.id.details_contact_btn);

        // Check if contact teacher should be hidden
        if (TokenAttributes.hasRole(context, Api.userRoles.EschoolStudent)) {
            contact_btn.setVisibility(View.GONE);
        }

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        item_student_picker_student_name.setText(progressNote.Student_Name);

        // Joins grade and class, e.g. "Grade 5" and "A" give "Grade 5 - A".
        item_student_picker_student_class.setText(String.format("%s - %s", progressNote.Grade_Name_En,
                progressNote.Class_Name));

        date.setText(progressNote.Progress_Note_Date);
        notes.setText(progressNote.Progress_Note);
        subject.setText(progressNote.Subject_Name);
        teacher.setText(progressNote.Employee_Name);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu so the study progress items are not added
        // on top of them.
        menu.clear();
        inflater.inflate(R.menu.menu_study_progress_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning false passes every selection on to other handlers.
        return false;
    }
}
