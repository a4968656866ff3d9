/*
 * Shows a screen for contacting a teacher or an employee, with instant message, email and
 * appointment tabs. onCreate reads the intent extras and uses the "caller" string to choose which
 * tabs to show and whether to load teacher class details or employee details. Both loads are
 * Volley POST requests. On success, the activity fills the toolbar header and then builds the
 * pager adapter and the tabs. Student data comes from sticky EventBus events, which are delivered
 * when the activity registers in onStart. SignalR events update the presence icon in the menu and
 * the teacher's status subtitle.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.folderselector.FileChooserDialog;
import com.android.volley.Request;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.ContactEmployeePagerAdapter;
import net.ixvetec.eschool.sharedlib.events.EventNotificationUpdateInstantMessageCount;
import net.ixvetec.eschool.sharedlib.events.EventPassJsonArray;
import net.ixvetec.eschool.sharedlib.events.EventPassJsonObject;
import net.ixvetec.eschool.sharedlib.events.EventPassSelectedFile;
import net.ixvetec.eschool.sharedlib.events.EventSignalRConnectionStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventSignalRInstantMessageUserStatusChanged;
import net.ixvetec.eschool.sharedlib.models.Employee;
import net.ixvetec.eschool.sharedlib.models.IMStatus;
import net.ixvetec.eschool.sharedlib.models.SignalRStatus;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.models.Teacher;
import net.ixvetec.eschool.sharedlib.models.UI.Tab;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.CustomViewPager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.TabsManager;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the file chooser callback so that a file picked in a FileChooserDialog shown over
 * this activity is passed on through the EventBus.
 */
public class ContactEmployeeActivity extends AppCompatActivity implements FileChooserDialog.FileCallback {

    /**
     * Ordered tab list, filled in onCreate according to caller. A tab's index here matches its
     * position in the TabLayout, and onPageSelected relies on that.
     */
    private List<Tab> tabs;
    private ContactEmployeePagerAdapter mContactEmployeePagerAdapter;
    private CustomViewPager mViewPager;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private CoordinatorLayout rootLayout;
    private Context context;
    private TabsManager tabsManager;
    /**
     * Set by the sticky EventPassJsonArray event. It is iterated without a null check in
     * setAdapter for every "parent" caller, so it must be delivered before a teacher load
     * succeeds.
     */
    private JSONArray studentsJsonArray;
    /**
     * Set by the sticky EventPassJsonObject event and used only for the "student-email" caller.
     */
    private JSONObject studentJsonObject;
    /**
     * Defaults to 0 when the intent has no "PK_Teacher_Class_ID" extra.
     */
    private int currentTeacherClassId;
    private int currentEmployeeId;
    /**
     * Must be non-null, because onCreate calls equals on it. Any value outside the six handled
     * strings leaves tabs empty and loads nothing.
     */
    private String caller;
    private String emailTitle;
    /**
     * Stays null until onCreateOptionsMenu runs, so SignalR events that arrive earlier skip menu
     * invalidation.
     */
    private Menu menu;
    /**
     * Starts as NotConnected in onCreate and is replaced by connection events.
     * onPrepareOptionsMenu reads it to choose the presence icon.
     */
    private SignalRStatus signalRStatus;

    //region tabs
    private Tab tabAppointment;
    private Tab tabEmailFromParentOrStudentToTeacher;
    private Tab tabEmailToEmployee;
    private Tab tabIm;
    private LinearLayout llToolbarLayout;
    //endregion

    private ImageView ivUserPhoto;
    private TextView tvUserName;
    private TextView tvUserSubtitle;
    /**
     * Empty placeholder until loadTeacherClass replaces it. For "employee-email" it stays empty,
     * so IM status events are compared against its default PK_User_ID.
     */
    private Teacher teacher;
    /**
     * Empty placeholder for every teacher caller, but still passed to the adapter.
     */
    private Employee employee;
    /**
     * Used in setAdapter to pick the matching child from studentsJsonArray.
     */
    private int currentStudentClassId;
    private String currentStudentName;

    private String LoadTeacherClassDetails = Api.eschoolApi.GetTeacherClassDetails;
    private String LoadEmployeeDetails = Api.eschoolApi.GetEmployeeDetails;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper so that resources resolve in the app's
        // chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Replaces the override with the locale-wrapped base configuration but keeps the incoming
        // uiMode. This preserves both the chosen language and the night mode setting.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any pending sticky array or object events at once, which fills the
        // student fields.
        EventBus.getDefault().register(this);
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters to match the registration in onStart, so no events reach a stopped activity.
        EventBus.getDefault().unregister(this);
        Util.hideKeyboard(context, getCurrentFocus());
        // Posts an IM count update with false and then recalculates the launcher badge from unread
        // counts.
        EventBus.getDefault().post(new EventNotificationUpdateInstantMessageCount(false));
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventPassJsonArray eventPassJsonArray) {
        studentsJsonArray = eventPassJsonArray.getArray();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventPassJsonObject eventPassJsonObject) {
        studentJsonObject = eventPassJsonObject.getObject();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRConnectionStatusChanged status) {
        signalRStatus = status.getObject();
        // supportInvalidateOptionsMenu triggers onPrepareOptionsMenu, which redraws the presence
        // icon from the new status.
        if (menu != null)
            supportInvalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRInstantMessageUserStatusChanged status) {
        IMStatus imStatus = status.getObject();
        // Only status changes for the loaded teacher's user ID update the subtitle.
        if (imStatus.userId == teacher.PK_User_ID)
            tvUserSubtitle.setText(imStatus.getStatusText(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because the anonymous callbacks and listeners use it.
        context = this;
        CrashReporting.LogActivity(this);
        setContentView(R.layout.activity_contact_employee);

        // Bind the views
        toolbar = findViewById(R.id.toolbar);
        ivUserPhoto = findViewById(R.id.teacher_photo);
        tvUserName = findViewById(R.id.tv_teacher_name);
        tvUserSubtitle = findViewById(R.id.tv_teacher_subject);
        rootLayout = findViewById(R.id.contact_teacher_root_layout);
        mViewPager = findViewById(R.id.container);
        tabLayout = findViewById(R.id.sliding_tabs);
        llToolbarLayout = findViewById(R.id.toolbar_layout);

        setSupportActionBar(toolbar);

        // Safe to dereference because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        signalRStatus = new SignalRStatus();
        signalRStatus.connectionStatus = SignalRStatus.connectionStatuses.NotConnected;

        teacher = new Teacher();
        employee = new Employee();
        caller = getIntent().getStringExtra("caller");
        currentTeacherClassId = getIntent().getIntExtra("PK_Teacher_Class_ID", 0);
        currentEmployeeId = getIntent().getIntExtra("PK_Employee_ID", 0);
        emailTitle = getIntent().getStringExtra("email_title");
        currentStudentClassId = getIntent().getIntExtra("PK_Student_Class_ID", 0);
        currentStudentName = getIntent().getStringExtra("Student_Name");

        // Must run before the caller branches, because it creates the tabs list they add to.
        createTabs();

        // The "parent" caller gets three tabs in IM, email, appointment order. Each other parent
        // or student caller gets one tab and loads the teacher class. "employee-email" gets the
        // employee email tab and loads employee details instead.
        if (caller.equals("parent")) {
            tabs.add(tabIm);
            tabs.add(tabEmailFromParentOrStudentToTeacher);
            tabs.add(tabAppointment);
            loadTeacherClass();
        } else if (caller.equals("parent-appointment")) {
            tabs.add(tabAppointment);
            loadTeacherClass();
        } else if (caller.equals("parent-email")) {
            tabs.add(tabEmailFromParentOrStudentToTeacher);
            loadTeacherClass();
        } else if (caller.equals("parent-im")) {
            tabs.add(tabIm);
            loadTeacherClass();
        } else if (caller.equals("student-email")) {
            tabs.add(tabEmailFromParentOrStudentToTeacher);
            loadTeacherClass();
        } else if (caller.equals("employee-email")) {
            tabs.add(tabEmailToEmployee);
            loadEmployeeDetails();
        }
        // With a single tab, for example "parent-im" giving [tabIm], the tab strip is hidden.
        // "parent" gives three tabs, so the strip stays visible.
        if (tabs.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_contact_teacher, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The presence item may be absent from the inflated menu, so it is looked up before the
        // icon is set.
        if (menu.findItem(R.id.action_presence) != null) {
            menu.findItem(R.id.action_presence)
                    .setIcon((signalRStatus.connectionStatus == SignalRStatus.connectionStatuses.Connected)
                            ? android.R.drawable.presence_online : android.R.drawable.presence_invisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Hides the soft keyboard before going back so it does not stay open over the previous
        // screen.
        if (item.getItemId() == android.R.id.home) {
            Util.hideKeyboard(context, getCurrentFocus());
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void createTabs() {
        tabs = new ArrayList<Tab>();
        // The two email tabs share the same label and icon but have different ids, which lets the
        // adapter and TabsManager tell them apart.
        tabEmailFromParentOrStudentToTeacher = new Tab("parent_student_email_teacher",
                context.getResources().getString(R.string.email), "fa fa-envelope", 0);
        tabEmailToEmployee = new Tab("email_employee",
                context.getResources().getString(R.string.email), "fa fa-envelope", 0);
        tabIm = new Tab("im",
                context.getResources().getString(R.string.im), "fa fa-comments-o", 0);
        tabAppointment = new Tab("appointment",
                context.getResources().getString(R.string.appointment), "fa fa-newspaper-o", 0);
    }

    private void setAdapter() {
        // An empty Student is the fallback when no caller branch matches or no entry matches the
        // class ID.
        Student student = new Student();

        if (caller.equals("parent") || caller.equals("parent-appointment") || caller.equals("parent-im")
                || caller.equals("parent-email")) {
            // Linear scan, and the last match wins. For class IDs 10, 12 and 15 with
            // currentStudentClassId 12, the second entry is chosen. With no match, the empty
            // Student stays.
            for (int i = 0; i < studentsJsonArray.length(); i++) {
                Student candidate = new Student(studentsJsonArray.optJSONObject(i));
                if (candidate.PK_Student_Class_ID == currentStudentClassId) {
                    student = candidate;
                }
            }
        } else if (caller.equals("student-email")) {
            student = new Student(studentJsonObject);
        }

        // Both teacher and employee are passed. Whichever one was not loaded is its empty
        // placeholder.
        mContactEmployeePagerAdapter = new ContactEmployeePagerAdapter(
                getSupportFragmentManager(), this, teacher, employee, student, tabs, emailTitle);

        initTabs();
    }

    private void initTabs() {
        mViewPager.setAdapter(mContactEmployeePagerAdapter);
        // Swiping is turned off, so pages change only through tab taps. With an offscreen limit of
        // 3 and at most three tabs, every page stays alive.
        mViewPager.setPagingEnabled(false);
        mViewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On each selection, every tab's custom view is reapplied through tabsManager.
                // This assumes the TabLayout has exactly as many tabs as the tabs list.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    tabsManager.setTabViewById(tabs.get(i).id, tabs.get(i));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Created after the listener is attached, which is fine because the listener only runs on
        // a later page selection.
        tabsManager = new TabsManager(context, tabLayout, tabs);
        tabsManager.init();
    }

    public void loadEmployeeDetails() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lang", Locale.getDefault().getLanguage());
        // The employee ID is sent as a string. A missing extra sends "0".
        params.put("employeeId", String.format("%s", currentEmployeeId));
        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                // optJSONObject returns null when the "Employee" key is absent, and that null is
                // passed to the Employee constructor.
                JSONObject jsonObject = response.optJSONObject("Employee");
                employee = new Employee(jsonObject);

                //region set employee information
                tvUserName.setText(employee.Employee_Name);
                // For employees, the subtitle shows the subject. The teacher path shows online
                // status there instead.
                tvUserSubtitle.setText(employee.Subject);
                //endregion

                //region set employee photo
                PicManipulationUtility.SetEmployeeProfilePictureFromDisplayName(ivUserPhoto, employee.Logon_Name);
                //endregion

                setAdapter();
            }

            @Override
            public void onStatusFail(JSONObject response) {
                // The error alert is shown only for Status -1. A response without Status defaults
                // to 100 and fails silently.
                if (response.optInt("Status", 100) == -1) {
                    Alerts.ErrorLoadingData(context, rootLayout);
                }
            }
        }, Request.Method.POST, LoadEmployeeDetails, params, this, false, rootLayout);
    }

    public void GetUserStatus(int userId) {
        // The status endpoint depends on whether the token marks the user as ERP.
        Uri baseUri = Uri.parse(TokenAttributes.isErp(context)
                ? Api.erp_schoolWebsiteApi.GetUserStatusForIM
                : Api.eschool_schoolWebsiteApi.GetUserStatusForIM);

        // The builder adds nothing, so url equals the chosen endpoint. The user ID travels in
        // params.
        Uri.Builder uriBuilder = baseUri.buildUpon();

        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", String.format("%s", userId));

        String url = uriBuilder.build().toString();

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                IMStatus imStatus = new IMStatus(response);
                // Writes the status text into the subtitle. Later SignalR status events overwrite
                // it.
                tvUserSubtitle.setText(imStatus.getStatusText(context));
            }

            @Override
            public void onStatusFail(JSONObject response) {

            }
        }, Request.Method.POST, url, params, context, false, rootLayout);
    }

    public void loadTeacherClass() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lang", Locale.getDefault().getLanguage());
        // Sends "0" when no teacher class ID extra was given.
        params.put("teacherClassId", String.format("%s", currentTeacherClassId));
        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                JSONObject jsonObject = response.optJSONObject("TeacherClass");
                teacher = new Teacher(jsonObject);

                //region set teacher information
                tvUserName.setText(teacher.Teacher_Name);
                // The teacher's subtitle is filled asynchronously from the user status request
                // rather than from the teacher data.
                GetUserStatus(teacher.PK_User_ID);

                // The header gets its click listener only after a successful teacher load, so
                // tapping it earlier does nothing.
                llToolbarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, UserInstantMessageProfileActivity.class);
                        intent.putExtra("userId", teacher.PK_User_ID);
                        startActivity(intent);
                    }
                });
                //endregion

                //region set teacher photo
                PicManipulationUtility.SetEmployeeProfilePictureFromDisplayName(ivUserPhoto, teacher.Display_Name);
                //endregion

                setAdapter();
            }

            @Override
            public void onStatusFail(JSONObject response) {
                if (response.optInt("Status", 100) == -1) {
                    Alerts.ErrorLoadingData(context, rootLayout);
                }
            }
        }, Request.Method.POST, LoadTeacherClassDetails, params, this, false, rootLayout);
    }

    @Override
    public void onFileSelection(FileChooserDialog dialog, File file) {
        // Only posts the chosen file as an EventPassSelectedFile event. The activity does nothing
        // else with it.
        EventBus.getDefault().post(new EventPassSelectedFile(file));
    }

    @Override
    public void onFileChooserDismissed(FileChooserDialog dialog) {

    }
}
