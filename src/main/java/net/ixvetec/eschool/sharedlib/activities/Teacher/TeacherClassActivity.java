/*
 * onCreate reads the caller name and class ID from the intent and makes the toolbar open the class
 * picker, then calls GetTeacherClassDetails. When that request succeeds, the response's
 * TeacherClass sets the title and subtitle. createTabs then builds the four tab descriptors, and
 * initTabs hands them and the full response to the pager adapter and to TabsManager. The tabs list
 * and tabsManager are shared between initTabs and the page-change listener. A class chosen in the
 * picker comes back through the listener callback, which restarts this screen for that class.
 */
package net.ixvetec.eschool.sharedlib.activities.Teacher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.Teacher.TeacherClassPagerAdapter;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassesPickerFragment;
import net.ixvetec.eschool.sharedlib.models.TeacherClass;
import net.ixvetec.eschool.sharedlib.models.UI.Tab;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.CustomViewPager;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.TabsManager;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

/**
 * A teacher's class: loads the class details (extra "PK_Teacher_Class_ID") and shows them on four
 * tabs (details, activities, students, messages). Tapping the toolbar opens the class picker; a
 * picked class reopens this screen for that class.
 */
public class TeacherClassActivity extends AppCompatActivity implements TeacherClassesPickerFragment.TeacherClassesPickerDialogListener {

    private Context context;
    private CoordinatorLayout clRootLayout;
    private Toolbar toolbar;
    private CustomViewPager mViewPager;
    private TabLayout tabLayout;
    /**
     * Built by createTabs, which must run before initTabs. The page listener also indexes into it
     * by tab position.
     */
    private List<Tab> tabs;
    /**
     * Assigned at the end of initTabs. The listener registered earlier in that method reads it
     * only when a page is selected, and by then initTabs has finished.
     */
    private TabsManager tabsManager;
    /**
     * The caller this screen was opened with. It is forwarded unchanged when the screen reopens
     * for another class.
     */
    private String caller;
    /**
     * Defaults to 0 when the extra is missing and is sent to the server as teacherClassId.
     */
    private int teacherClassId;

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on both start and stop.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is the one LocaleHelper.onAttach returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps the base context's configuration but restores the override's uiMode.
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
        setContentView(R.layout.activity_teacher_class);

        caller = getIntent().getStringExtra("caller");
        teacherClassId = getIntent().getIntExtra("PK_Teacher_Class_ID", 0);

        toolbar = findViewById(R.id.toolbar);
        clRootLayout = findViewById(R.id.root_layout);
        mViewPager = findViewById(R.id.container);
        tabLayout = findViewById(R.id.sliding_tabs);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Left blank until the details response supplies the course name.
        getSupportActionBar().setTitle("");

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked class is handled in onTeacherClassesPickerFinishedEditDialog, this
                // activity's implementation of the picker's listener interface.
                FragmentsManager.TeacherClassesPickerFragment(getSupportFragmentManager(), context,
                        getResources().getString(R.string.select_class), "TeacherClassActivity", null, false);
            }
        });

        GetTeacherClassDetails();
    }

    /**
     * Always posts to the ERP API, and nothing is built on failure apart from the error alert.
     */
    public void GetTeacherClassDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("teacherClassId", String.format("%s", teacherClassId));

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                TeacherClass teacherClass = new TeacherClass(response.optJSONObject("TeacherClass"));
                getSupportActionBar().setTitle(teacherClass.Course_Name);
                getSupportActionBar().setSubtitle(teacherClass.TeacherGradeAndClass(""));
                // Must come before initTabs, which passes the tabs list to both the adapter and
                // TabsManager.
                createTabs(teacherClass);
                initTabs(response);
            }

            @Override
            public void onStatusFail(JSONObject response) {
                Alerts.ErrorLoadingData(context, clRootLayout);
            }
        }, Request.Method.POST, Api.erpApi.GetTeacherClassDetails, params, context, true, clRootLayout);
    }

    private void createTabs(TeacherClass teacherClass) {
        tabs = new ArrayList<>();
        tabs.add(new Tab("class_details", getResources().getString(R.string.teacher_class_tab_details), "fa fa-info-circle", 0));
        tabs.add(new Tab("class_activities", getResources().getString(R.string.activities), "fa fa-newspaper-o", 0));
        tabs.add(new Tab("class_students", getResources().getString(R.string.teacher_class_tab_students), "fa fa-users", 0));
        // Only the messages tab carries a count, TotalUnreadMessages, and the other three pass 0.
        tabs.add(new Tab("class_messages", getResources().getString(R.string.im), "fa fa-comments-o", teacherClass.TotalUnreadMessages));
    }

    private void initTabs(JSONObject classDetailsJsonObject) {
        // The whole response is passed, not just its TeacherClass object, so the pages can read
        // any key of it.
        mViewPager.setAdapter(new TeacherClassPagerAdapter(getSupportFragmentManager(), context, tabs, classDetailsJsonObject));
        mViewPager.setPagingEnabled(true);
        // With four tabs, a limit of 4 keeps every other page alive, so switching tabs does not
        // rebuild them.
        mViewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page selection redraws every tab's view from its Tab descriptor. The tab
                // count is the four tabs built in createTabs.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    tabsManager.setTabViewById(tabs.get(i).id, tabs.get(i));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Created after setupWithViewPager, so the TabLayout already holds the tabs TabsManager
        // works on.
        tabsManager = new TabsManager(context, tabLayout, tabs);
        tabsManager.init();
    }

    @Override
    public void onTeacherClassesPickerFinishedEditDialog(int which, TeacherClass returnedTeacherClass, String caller) {
        // The pager's fragments hold the old class JSON, so the screen is reopened for the new one.
        Intent intent = new Intent(context, TeacherClassActivity.class);
        // Forwards the caller this screen was opened with, not the picker's caller argument.
        intent.putExtra("caller", this.caller);
        intent.putExtra("PK_Teacher_Class_ID", returnedTeacherClass.PK_Teacher_Class_ID);
        startActivity(intent);
        // Finishing stops the previous class screen from staying on the back stack under the new
        // one.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
