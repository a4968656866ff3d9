/*
 * Shows one student's marks for an assessment period. The student and the starting period arrive
 * as JSON extras; onCreate builds the list and the period picker, then loadAnnouncedPeriods asks
 * the server which periods have announced marks. That reply fills availablePeriods, falls back to
 * the first period when the given period id is 0, and calls loadMarks. loadMarks replaces the
 * adapter's contents with the marks of the first student in its reply. Picking another period from
 * the dialog reloads the marks the same way, and tapping a mark opens its details fragment.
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
import net.ixvetec.eschool.sharedlib.adapters.student.MarksByPeriodAdapter;
import net.ixvetec.eschool.sharedlib.models.Mark;
import net.ixvetec.eschool.sharedlib.models.Period;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

public class MarksByPeriodActivity extends AppCompatActivity {

    private Context context;
    private CoordinatorLayout rootLayout;
    /**
     * Parsed from the "StudentJsonObject" extra; its PK_Student_Class_ID keys both server
     * requests.
     */
    private Student student;
    /**
     * Starts as the period from the extra; an FK_Period_ID of 0 means the first announced period
     * is used.
     */
    private Period selectedPeriod;
    /**
     * Empty until the announced-periods reply arrives; its order matches the dialog items, so the
     * dialog's index maps straight back to a period.
     */
    private List<Period> availablePeriods;
    private List<Mark> marks;
    private ProgressBar progressBar;
    private MarksByPeriodAdapter marksByPeriodAdapter;
    private Button btnPeriodsFilter;

    // For marks of one student
    private String GetStudentsMarksUrl = Api.eschoolApi.GetStudentsMarks;
    /**
     * Endpoint addresses are read from Api.eschoolApi when the activity is constructed.
     */
    private String GetStudentMarksAnnouncedPeriodsUrl = Api.eschoolApi.GetStudentMarksAnnouncedPeriods;

    @Override
    protected void onStart() {
        super.onStart();
        // The app badge count is refreshed both when the screen becomes visible and when it
        // leaves.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.onAttach(context));
    }

    /**
     * Keeps the locale from attachBaseContext by copying the base configuration over the override,
     * while keeping the override's uiMode.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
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

        setContentView(R.layout.activity_marks_by_period);

        // Get all the view objects
        Toolbar toolbar = findViewById(R.id.toolbar);
        rootLayout = findViewById(R.id.marks_by_period_root_layout);
        RecyclerView rvMarks = findViewById(R.id.rvMarks_by_period);
        progressBar = findViewById(R.id.marks_by_period_progress);
        btnPeriodsFilter = findViewById(R.id.marks_by_period_filter_btn);
        TextView maxMarksTvw = findViewById(R.id.max_mark_column);
        TextView gradeTvw = findViewById(R.id.grade_column);

        setSupportActionBar(toolbar);

        // Get extras
        student = new Gson().fromJson(getIntent().getStringExtra("StudentJsonObject"), Student.class);
        // Both extras are needed: later code reads fields of student and selectedPeriod without
        // null checks.
        selectedPeriod = new Gson().fromJson(getIntent().getStringExtra("PeriodJsonObject"), Period.class);

        // Set initial values
        final List<Mark> marksList = new ArrayList<Mark>();
        availablePeriods = new ArrayList<Period>();

        marksByPeriodAdapter = new MarksByPeriodAdapter(marksList);
        marksByPeriodAdapter.setHasStableIds(true);
        marksByPeriodAdapter.setOnItemClickListener(new MarksByPeriodAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                // Opens the details fragment for the tapped mark, looked up by its row position.
                FragmentsManager.MarkDetailsFragment(marksList.get(position), getSupportFragmentManager());
            }
        });
        rvMarks.setLayoutManager(new LinearLayoutManager(MarksByPeriodActivity.this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                // Lets the RecyclerView animate rows moving when the list contents change.
                return true;
            }
        });
        rvMarks.setHasFixedSize(true);
        rvMarks.setAdapter(marksByPeriodAdapter);

        // Add the click handler to the button to select another period
        btnPeriodsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (availablePeriods != null) {

                    // Get the names of the periods in a list
                    List<String> periodsList = new ArrayList<String>();
                    for (Period period : availablePeriods) {
                        // Names are added in the same order as availablePeriods, so the dialog's
                        // `which` index selects the matching Period.
                        periodsList.add(period.Period_Name);
                    }

                    new MaterialDialog.Builder(context)
                            .title(R.string.select_period)
                            .items(periodsList)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                    selectedPeriod = availablePeriods.get(which);
                                    btnPeriodsFilter.setText(selectedPeriod.Period_Name);

                                    // Each selection sends a new marks request for the chosen
                                    // period; the button label is updated before the reply
                                    // arrives.
                                    loadMarks(student.PK_Student_Class_ID, selectedPeriod.FK_Period_ID);
                                }
                            })
                            .show();
                }
            }
        });

        // Inform the toolbar of the value of the title and the action bar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set the title of the activity to the student's name, grade and class
        getSupportActionBar().setTitle(student.StudentNameGradeAndClass());

        // If this is an elementary student, hide the max mark column and make the grade column wide enough
        if (student.IsElementary()) {
            maxMarksTvw.setVisibility(View.GONE);
            // With the max-mark column gone, a weight of 1 lets the grade column take the freed
            // width.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gradeTvw.getLayoutParams();
            layoutParams.weight = 1;
        } else {
            maxMarksTvw.setVisibility(View.VISIBLE);
        }

        // Starts the load chain: periods first, then marks once a period is known.
        loadAnnouncedPeriods(student.PK_Student_Class_ID);
    }

    private void loadAnnouncedPeriods(int studentClassId) {
        Uri.Builder uriBuilder = Uri.parse(GetStudentMarksAnnouncedPeriodsUrl).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("lang", Locale.getDefault().getLanguage());
        // This request sends the language and the student-class id as POST parameters, while
        // loadMarks puts its ids in the query string and posts only the language.
        params.put("studentClassId", String.format("%s", studentClassId));

        String finalUrl = uriBuilder.build().toString();

        progressBar.setVisibility(View.VISIBLE);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonResponse) {

                progressBar.setVisibility(View.GONE);

                availablePeriods.clear();
                // isNull covers both a missing key and a JSON null; an empty array leads to the
                // same branch as these, showing "none", disabling the picker and loading no marks.
                if (!jsonResponse.isNull("AvailablePeriods") && jsonResponse.optJSONArray("AvailablePeriods").length() > 0) {

                    availablePeriods.addAll(Period.fromJson(jsonResponse.optJSONArray("AvailablePeriods")));

                    // For example, a period extra with id 0 switches to the first announced
                    // period; any other id keeps the period from the extra, including its name.
                    if (selectedPeriod.FK_Period_ID == 0) {
                        selectedPeriod = availablePeriods.get(0);
                    }
                    btnPeriodsFilter.setText(selectedPeriod.Period_Name);
                    btnPeriodsFilter.setEnabled(true);
                    loadMarks(student.PK_Student_Class_ID, selectedPeriod.FK_Period_ID);
                } else {
                    btnPeriodsFilter.setText(getResources().getString(R.string.none));
                    btnPeriodsFilter.setEnabled(false);
                }
            }

            @Override
            public void onStatusFail(JSONObject jsonResponse) {
                progressBar.setVisibility(View.GONE);

                // A reply with no Status reads as 100, which matches no case, so only status -1
                // shows an alert.
                int status = jsonResponse.optInt("Status", 100);

                switch (status) {
                    case -1:
                        Alerts.ErrorLoadingData(context, rootLayout);
                        break;
                }
            }
        }, Request.Method.POST, finalUrl, params, context, false, rootLayout);
    }

    private void loadMarks(int studentClassId, int periodId) {
        Uri.Builder uriBuilder = Uri.parse(GetStudentsMarksUrl).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("lang", Locale.getDefault().getLanguage());

        // The ids go in the URL query, e.g. "?studentClassId=12&periodId=3"; only lang is posted.
        uriBuilder.appendQueryParameter("studentClassId", String.format("%s", studentClassId));
        uriBuilder.appendQueryParameter("periodId", String.format("%s", periodId));

        String finalUrl = uriBuilder.build().toString();

        progressBar.setVisibility(View.VISIBLE);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonResponse) {

                progressBar.setVisibility(View.GONE);

                // Get only the marks for the given student
                marks = Mark.fromJson(jsonResponse.optJSONArray("Students").optJSONObject(0).optJSONArray("Marks"));

                // Clearing, adding all and then notifying replaces the shown rows completely, so
                // switching periods leaves no marks from the previous one.
                marksByPeriodAdapter.clear();
                marksByPeriodAdapter.addAll(marks);
                marksByPeriodAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStatusFail(JSONObject jsonResponse) {

                progressBar.setVisibility(View.GONE);

                int status = jsonResponse.optInt("Status", 100);

                switch (status) {
                    case -1:
                        Alerts.ErrorLoadingGrades(context, rootLayout);
                        break;
                }
            }
        }, Request.Method.POST, finalUrl, params, context, false, rootLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_marks_by_period, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything; the home arrow goes back and
            // is still passed on to the superclass.
            return true;
        }
        else if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
