/*
 * Shows one student's marks for a single subject and lets the user switch to another subject.
 * onCreate rebuilds the student and the preselected subject from JSON intent extras, wires a
 * RecyclerView adapter and a subject picker dialog, then calls loadAnnouncedSubjects. That
 * response fills availableSubjects, picks a subject when the passed one has FK_Subject_ID 0, and
 * chains into loadMarks, which replaces the adapter's rows with the returned marks. The picker
 * reads the same availableSubjects list and updates selectedSubject, so each choice also ends in
 * loadMarks.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.MarksBySubjectAdapter;
import net.ixvetec.eschool.sharedlib.models.Mark;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.models.Subject;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

public class MarksBySubjectActivity extends AppCompatActivity {

    /**
     * Subject whose marks are shown. It starts from the intent extra and is replaced either by the
     * picker or, when its FK_Subject_ID is 0, by the first announced subject.
     */
    private Subject selectedSubject;
    /**
     * Filled from the announced-subjects response. It is cleared and refilled on each response,
     * and positions in the picker dialog index directly into it.
     */
    private List<Subject> availableSubjects;
    /**
     * Last list parsed from a marks response, which is then copied into the adapter.
     */
    private List<Mark> marks;
    private Student student;
    private String GetStudentsMarksUrl = Api.eschoolApi.GetStudentsMarks;
    private String GetStudentMarksAnnouncedSubjectsUrl = Api.eschoolApi.GetStudentMarksAnnouncedSubjects;
    private Context context;
    private CoordinatorLayout clRootLayout;
    private Button btnSubjectsFilter;
    private ProgressBar progressBar;
    private MarksBySubjectAdapter marksBySubjectAdapter;

    @Override
    protected void onStart() {
        super.onStart();
        // Recomputes the app badge count each time the screen becomes visible.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recomputes the badge count again as the screen leaves the foreground.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The override is replaced by the base context's configuration and only its uiMode is put
        // back. Night mode can still come from the override, but every other setting, including
        // the locale of the LocaleHelper-wrapped context, comes from the base context.
        if(overrideConfiguration != null)
        {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        CrashReporting.LogActivity(this);

        setContentView(R.layout.activity_marks_by_subject);
        clRootLayout = findViewById(R.id.marks_by_subject_root_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        RecyclerView rvMarks_by_subject = findViewById(R.id.rvMarks_by_subject);
        progressBar = findViewById(R.id.marks_by_subject_progress);
        btnSubjectsFilter = findViewById(R.id.marks_by_subject_filter_btn);

        TextView tvMax_Mark = findViewById(R.id.max_mark_column);
        TextView tvGradeColumn = findViewById(R.id.grade_column);

        setSupportActionBar(toolbar);

        // Both objects arrive in the intent as JSON strings and are rebuilt with Gson. The subject
        // may carry FK_Subject_ID 0, which loadAnnouncedSubjects treats as no preselection.
        student = new Gson().fromJson(getIntent().getStringExtra("StudentJsonObject"),Student.class);
        selectedSubject = new Gson().fromJson(getIntent().getStringExtra("SubjectJsonObject"),Subject.class);

        // The adapter is built around this list, and the click listener looks up the tapped mark
        // in it by position.
        final List<Mark> marksList = new ArrayList<Mark>();

        availableSubjects = new ArrayList<Subject>();
        // Initialize the marks adapter
        marksBySubjectAdapter = new MarksBySubjectAdapter(marksList);
        marksBySubjectAdapter.setHasStableIds(true);
        marksBySubjectAdapter.setOnItemClickListener(new MarksBySubjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                FragmentsManager.MarkDetailsFragment(marksList.get(position),getSupportFragmentManager());
            }
        });

        // Returning true from supportsPredictiveItemAnimations lets RecyclerView run predictive
        // item animations when the rows change.
        LinearLayoutManager llm = new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };
        rvMarks_by_subject.setLayoutManager(llm);
        rvMarks_by_subject.setHasFixedSize(true);
        rvMarks_by_subject.setAdapter(marksBySubjectAdapter);

        btnSubjectsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(availableSubjects != null) {
                    // Names are added in the same order as availableSubjects, so the index the
                    // dialog reports maps straight back to a Subject.
                    List<String> subjectList = new ArrayList<String>();
                    for (Subject subject : availableSubjects) {
                        subjectList.add(subject.Subject_Name);
                    }

                    new MaterialDialog.Builder(context)
                            .title(R.string.select_subject)
                            .items(subjectList)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // which is the tapped row's index. For example, tapping the
                                    // third name selects availableSubjects.get(2), shows its name
                                    // on the button and reloads marks for its FK_Subject_ID.
                                    selectedSubject = availableSubjects.get(which);
                                    btnSubjectsFilter.setText(selectedSubject.Subject_Name);
                                    loadMarks(student.PK_Student_Class_ID,selectedSubject.FK_Subject_ID);
                                }
                            })
                            .show();
                }
            }
        });

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar-backed bar set just above, which the up button
        // and title rely on.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(student.StudentNameGradeAndClass());

        // If current student is elementary remove Max_Mark column.
        if(student.IsElementary()) {
            tvMax_Mark.setVisibility(View.GONE);
            // The grade column's existing params are given weight 1.0, which changes how it shares
            // the row now that the Max_Mark column is gone.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tvGradeColumn.getLayoutParams();
            layoutParams.weight = 1.0f;
        }
        else {
            tvMax_Mark.setVisibility(View.VISIBLE);
        }

        // Marks are not requested here. They load only after the subjects response, so a subject
        // ID is settled first.
        loadAnnouncedSubjects(student.PK_Student_Class_ID);
    }

    private void loadAnnouncedSubjects(int studentClassId)
    {
        // No query parameters are appended here. studentClassId and lang travel only in the params
        // map, which is handed to VolleyRequest for a POST.
        Uri.Builder builder = Uri.parse(GetStudentMarksAnnouncedSubjectsUrl).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("lang", Locale.getDefault().getLanguage());
        // Formats the int as its decimal string, e.g. 42 becomes "42".
        params.put("studentClassId", String.format("%s",studentClassId));
        String url = builder.build().toString();

        progressBar.setVisibility(View.VISIBLE);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject json) {

                progressBar.setVisibility(View.GONE);

                availableSubjects.clear();

                // The list is filled only when AvailableSubjects is present, not JSON null, and
                // non-empty. Otherwise the picker shows the "none" label and is disabled, and no
                // marks request is made.
                if(json.isNull("AvailableSubjects") == false && json.optJSONArray("AvailableSubjects").length() > 0) {

                    availableSubjects.addAll(Subject.fromJson(json.optJSONArray("AvailableSubjects")));

                    // An FK_Subject_ID of 0 means no subject was preselected, so the first
                    // announced subject is used. A nonzero ID from the intent is kept whether or
                    // not it appears in the returned list.
                    if(selectedSubject.FK_Subject_ID == 0){
                        selectedSubject = availableSubjects.get(0);
                    }

                    btnSubjectsFilter.setText(selectedSubject.Subject_Name);
                    btnSubjectsFilter.setEnabled(true);

                    loadMarks(student.PK_Student_Class_ID,selectedSubject.FK_Subject_ID);
                }
                else {
                    btnSubjectsFilter.setText(getResources().getString(R.string.none));
                    btnSubjectsFilter.setEnabled(false);
                }
            }

            @Override
            public void onStatusFail(JSONObject json) {
                progressBar.setVisibility(View.GONE);

                // A missing Status defaults to 100, so only an explicit -1 shows the loading-error
                // alert. Other failure statuses just hide the progress bar.
                int currentStatus = json.optInt("Status", 100);
                switch (currentStatus) {
                    case -1: {
                        Alerts.ErrorLoadingData(context, clRootLayout);
                        break;
                    }
                }
            }
        }, Request.Method.POST, url, params, this.context,false, clRootLayout);
    }

    private void loadMarks(int studentClassId ,int subjectId) {

        // Unlike the subjects request, the IDs go into the URL query string, e.g.
        // ...?studentClassId=42&subjectId=7, while lang stays in the params map.
        Uri.Builder builder = Uri.parse(GetStudentsMarksUrl).buildUpon();
        Map<String, String> params = new HashMap<>();
        params.put("lang", Locale.getDefault().getLanguage());
        builder.appendQueryParameter("studentClassId", String.format("%s", studentClassId));
        builder.appendQueryParameter("subjectId", String.format("%s", subjectId));
        String url = builder.build().toString();

        progressBar.setVisibility(View.VISIBLE);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject json) {

                progressBar.setVisibility(View.GONE);

                // Marks are read from the first entry of the Students array, so the response must
                // contain that entry with a Marks array.
                marks = Mark.fromJson(json.optJSONArray("Students").optJSONObject(0).optJSONArray("Marks"));
                // Clearing before adding replaces the previous subject's marks instead of
                // appending to them. notifyDataSetChanged then rebinds every row.
                marksBySubjectAdapter.clear();
                marksBySubjectAdapter.addAll(marks);
                marksBySubjectAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStatusFail(JSONObject json) {
                progressBar.setVisibility(View.GONE);

                // Same status handling as loadAnnouncedSubjects: an absent Status becomes 100, and
                // only -1 raises the alert.
                int currentStatus = json.optInt("Status", 100);
                switch (currentStatus) {
                    case -1: {
                        Alerts.ErrorLoadingData(context, clRootLayout);
                        break;
                    }
                }
            }
        }, Request.Method.POST, url, params, this.context,false, clRootLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_marks_by_subject, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        if (id == android.R.id.home) {
            // Toolbar up acts like back. The item still falls through to the superclass
            // afterwards.
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
