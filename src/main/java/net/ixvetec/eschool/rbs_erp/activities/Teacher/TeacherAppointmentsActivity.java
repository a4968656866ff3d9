/*
 * Shows a teacher's appointments as a paged list fetched from the ERP API, with optional filters
 * by class and by date range. onCreate sets up the list, an endless-scroll listener and the two
 * filter controls, then requests the first page. Each filter change resets the paging fields and
 * calls loadTeacherAppointments again. Its response handler either replaces the list (when reload
 * is set) or appends to it, then advances currentPageNumber. All callbacks share these fields, so
 * their values decide what the next request asks for.
 */
package net.ixvetec.eschool.rbs_erp.activities.Teacher;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.rbs_erp.R;
import net.ixvetec.eschool.rbs_erp.adapters.TeacherAppointmentsAdapter;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassesPickerFragment;
import net.ixvetec.eschool.sharedlib.models.TeacherAppointment;
import net.ixvetec.eschool.sharedlib.models.TeacherClass;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.EndlessRecyclerViewScrollListener;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.RVEmptyObserver;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

public class TeacherAppointmentsActivity extends AppCompatActivity implements TeacherClassesPickerFragment.TeacherClassesPickerDialogListener, DatePickerDialog.OnDateSetListener {
    private CoordinatorLayout clRootLayout;
    private ProgressBar progressBar;
    private Button btnTeacherClassFilter;
    private FloatingActionButton fabFilterByDate;
    private EndlessRecyclerViewScrollListener endlessScrollListener;
    /**
     * reload makes the next successful response replace the list instead of appending to it.
     * filterIsSet means a date range is active, and the date button then shows an undo icon.
     * dataIsLoaded stops scroll-triggered loads until a first response has been handled.
     */
    private boolean reload, filterIsSet, dataIsLoaded;
    /**
     * selectedTeacherClassId 0 stands for all classes and sends no teacherClassId parameter.
     * currentPageNumber starts at 1 and rises by one after each non-empty page.
     * totalNumberOfRecords holds the last response's recordsCount.
     */
    private int selectedTeacherClassId, currentPageNumber, totalNumberOfRecords;
    private TeacherAppointmentsAdapter teacherAppointmentsAdapter;
    private Context context;
    /**
     * Both are held in month/day/year form. onDateSet fills them and clearFilter sets them back to
     * null.
     */
    private String fromDate, toDate;
    private String GetTeacherAppointmentsUrl = Api.erpApi.GetTeacherAppointments;
    /**
     * Named values passed to loadTeacherAppointments to say whether the date range is appended to
     * the request.
     */
    private static final boolean DATE_FILTER_DISABLED = false;
    private static final boolean DATE_FILTER_ENABLED = true;


    @Override
    protected void onStart() {
        super.onStart();
        // The badge count is refreshed both when the screen becomes visible and when it is left.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    /**
     * The activity runs on the context returned by LocaleHelper.onAttach, so its resources follow
     * that context's locale.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // A null override is passed through as is, since there is nothing to merge.
        if (overrideConfiguration == null) {
            super.applyOverrideConfiguration(overrideConfiguration);
            return;
        }
        int uiMode = overrideConfiguration.uiMode;
        // Copies the base context's whole configuration, including the locale set in
        // attachBaseContext, over the override, keeping only the override's uiMode so the
        // night-mode setting still applies.
        overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
        overrideConfiguration.uiMode = uiMode;
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        CrashReporting.LogActivity(TeacherAppointmentsActivity.this);
        setContentView(R.layout.activity_teacher_appointments);

        Toolbar toolbar = findViewById(R.id.toolbar);
        clRootLayout = findViewById(R.id.appointments_root_layout);
        progressBar = findViewById(R.id.appointments_progress);
        btnTeacherClassFilter = findViewById(R.id.btn_filter_by_class);
        ImageView imgTeacherPhoto = findViewById(R.id.classes_stories_class_photo);
        RecyclerView rvTeacherAppointments = findViewById(R.id.rvAppointments);
        fabFilterByDate = findViewById(R.id.fab);
        View emptyView = findViewById(R.id.empty_view);
        // reload is true so the first response fills the list from scratch, and dataIsLoaded is
        // false so scrolling cannot start a second request before it.
        reload = true; currentPageNumber = 1; filterIsSet = false; dataIsLoaded = false; selectedTeacherClassId = 0;

        final ArrayList<TeacherAppointment> teacherAppointments = new ArrayList<>();
        teacherAppointmentsAdapter = new TeacherAppointmentsAdapter(teacherAppointments);
        // RecyclerView throws if stable ids are switched on once observers are registered, so this
        // must come before setAdapter and registerAdapterDataObserver.
        teacherAppointmentsAdapter.setHasStableIds(true);
        // Enables predictive item animations for the appointments list
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };
        endlessScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page argument is ignored. The request uses currentPageNumber and the current
                // date filter state instead.
                if(dataIsLoaded) loadTeacherAppointments(filterIsSet);
            }
        };
        // The same reset is repeated whenever a reload response arrives, so scroll tracking
        // restarts together with the list.
        endlessScrollListener.reset(0, false, 7);
        rvTeacherAppointments.setLayoutManager(layoutManager);
        rvTeacherAppointments.setHasFixedSize(true);
        rvTeacherAppointments.setAdapter(teacherAppointmentsAdapter);
        rvTeacherAppointments.addOnScrollListener(endlessScrollListener);
        teacherAppointmentsAdapter.registerAdapterDataObserver(new RVEmptyObserver(rvTeacherAppointments, emptyView));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.my_appointments));
        btnTeacherClassFilter.setText(getResources().getString(R.string.all_classes));
        imgTeacherPhoto.setImageResource(R.drawable.ic_people_accent_color_48dp);

        btnTeacherClassFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller name passed here comes back to
                // onTeacherClassesPickerFinishedEditDialog, which ignores results carrying any
                // other name.
                FragmentsManager.TeacherClassesPickerFragment(getSupportFragmentManager(), context, getResources().getString(R.string.select_class), "TeacherAppointmentsActivity", null, true);
            }
        });

        fabFilterByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles. With a date range active it clears the range; otherwise it
                // opens a range picker preset to today.
                if(filterIsSet) {
                    clearFilter();
                }
                else {
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(TeacherAppointmentsActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                }
            }
        });

        loadTeacherAppointments(DATE_FILTER_DISABLED);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {
        // The picker's months are zero-based, hence +1. For example, monthStart 0 and dayStart 2
        // give "1/2/" followed by the year.
        fromDate = String.format("%s/%s/%s", monthStart + 1, dayStart, yearStart);
        toDate = String.format("%s/%s/%s", monthEnd + 1, dayEnd, yearEnd);
        // The old items are cleared at once, and reload makes the response rebuild the list. The
        // undo icon tells the user the next press removes the range.
        teacherAppointmentsAdapter.clear();
        filterIsSet = true;
        currentPageNumber = 1;
        reload = true;
        fabFilterByDate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_undo_white_24dp));
        loadTeacherAppointments(DATE_FILTER_ENABLED);
    }

    @Override
    public void onTeacherClassesPickerFinishedEditDialog(int position, TeacherClass selectedTeacherClass, final String CallerActivityName) {
        if(CallerActivityName.equals("TeacherAppointmentsActivity")){
            selectedTeacherClassId = selectedTeacherClass.PK_Teacher_Class_ID;
            btnTeacherClassFilter.setText(selectedTeacherClass.TeacherGradeAndClass(getResources().getString(R.string.all_classes)));
            // The date range stays in effect because filterIsSet is passed through. The old items
            // remain visible until the response arrives and replaces them.
            reload = true; currentPageNumber = 1;
            loadTeacherAppointments(filterIsSet);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_teacher_appointments, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void clearFilter()
    {
        fromDate = null;
        toDate = null;
        teacherAppointmentsAdapter.clear();
        currentPageNumber = 1;
        filterIsSet = false;
        reload = true;
        fabFilterByDate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_date_range_white_36dp));
        loadTeacherAppointments(DATE_FILTER_DISABLED);
    }

    /**
     * Sends lang, itemsPerPage 5 and pageNumber in the POST parameter map, and puts the date range
     * and class in the URL query. For example, the third page for class 14 with a range set gives
     * a URL with startDate, endDate and teacherClassId=14, and a body with pageNumber 3.
     */
    public void loadTeacherAppointments(boolean fromDateFilter) {
        Uri.Builder builder = Uri.parse(GetTeacherAppointmentsUrl).buildUpon();
        Map<String, String> params = new HashMap<>();
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("itemsPerPage", "5");
        params.put("pageNumber", String.format("%s", currentPageNumber));
        if(fromDateFilter){
            // When fromDateFilter is true, fromDate and toDate must already be set. Callers pass
            // true only through onDateSet or through filterIsSet, which is set only after the
            // dates are.
            builder.appendQueryParameter("startDate", fromDate);
            builder.appendQueryParameter("endDate", toDate);
        }
        if (selectedTeacherClassId != 0) builder.appendQueryParameter("teacherClassId", String.format("%s", selectedTeacherClassId));
        String reqUrl = builder.build().toString();
        progressBar.setVisibility(View.VISIBLE);
        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback()
        {
            @Override
            public void onStatusSuccess(JSONObject response) {
                try
                {
                    progressBar.setVisibility(View.GONE);
                    if (!response.isNull("TeacherAppointments") && response.getJSONArray("TeacherAppointments").length() > 0)
                    {
                        if (reload) {
                            // On a reload the scroll listener, page number and list are reset
                            // before the new items are added. currentPageNumber is then raised
                            // from 1 to 2 just below.
                            reload = false; endlessScrollListener.reset(0, false, 7); currentPageNumber = 1; teacherAppointmentsAdapter.clear();
                            teacherAppointmentsAdapter.addAll(TeacherAppointment.fromJson(response.getJSONArray("TeacherAppointments")));
                        }
                        else teacherAppointmentsAdapter.addAll(TeacherAppointment.fromJson(response.getJSONArray("TeacherAppointments")));
                        totalNumberOfRecords = response.optInt("recordsCount");
                        currentPageNumber += 1;
                    }
                    else { if (reload) { reload = false; endlessScrollListener.reset(0, false, 7); currentPageNumber = 1; teacherAppointmentsAdapter.clear(); } totalNumberOfRecords = response.optInt("recordsCount"); }
                    dataIsLoaded = true;
                }
                catch (Throwable ignored) { dataIsLoaded = true; }
            }
            @Override
            public void onStatusFail(JSONObject jsonObject) {
                progressBar.setVisibility(View.GONE);
                // An error alert appears only when Status is -1; a missing Status defaults to 100
                // and shows nothing. dataIsLoaded is not touched here, so scroll loading stays off
                // if the first request fails.
                if(jsonObject.optInt("Status", 100) == -1) Alerts.ErrorLoadingData(context, clRootLayout);
            }
        }, Request.Method.POST, reqUrl, params, TeacherAppointmentsActivity.this, false, clRootLayout);
    }
}
