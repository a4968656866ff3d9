/*
 * Shows the signed-in parent's students as expandable groups, with each student's teachers as
 * children, loaded from one POST request, and opens ContactEmployeeActivity for the tapped teacher
 * in a mode chosen by the "caller" extra. onCreate binds the views and reads the "title" and
 * "caller" extras. onStart rebuilds the lists, adapter and listeners on each start, then calls
 * loadTeachers, which fills the lists and expands every group. The working lists and their
 * "original" copies are all handed to the adapter, whose filterData is driven by the toolbar
 * search view. onStop refreshes the app badge and posts an event to refresh the unread message
 * count.
 */
package net.ixvetec.eschool.sharedlib.activities.Parent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.activities.ContactEmployeeActivity;
import net.ixvetec.eschool.sharedlib.adapters.Parent.ParentTeachersAdapter;
import net.ixvetec.eschool.sharedlib.events.EventNotificationUpdateInstantMessageCount;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.models.Teacher;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParentTeachersPickerActivity extends AppCompatActivity {

    private Context context;
    /**
     * Read from the intent in onCreate, "" when absent; onChildClick switches on it, and any value
     * other than the three handled cases makes a tap do nothing.
     */
    private String caller;
    private CoordinatorLayout clRootLayout;

    /**
     * Endpoint that loadTeachers posts to; its response carries every student together with that
     * student's courses.
     */
    String GetTeachersOfAllStudents = Api.eschoolApi.GetStudentsCourses;

    // we shall use caller to define the sequencing of activities
    // messageTeacher, contactTeacher_Parent, ScheduleAppointment

    private List<Student> listStudents;
    /**
     * Keyed by the same Student objects that are held in listStudents, each mapped to the teacher
     * list parsed from that student's "Courses".
     */
    private HashMap<Student, List<Teacher>> listTeachers;

    private ExpandableListView teachersExpandableListView;
    private ParentTeachersAdapter teachersAdapter;

    private ProgressBar progressBar;

    /**
     * Filled in step with the working lists, using the same Student and teacher list objects; both
     * pairs go to the adapter, which uses them when filtering.
     */
    private List<Student> original_listStudents;
    private HashMap<Student, List<Teacher>> original_listTeachers;

    /**
     * Students in server order, not given to the adapter; onChildClick picks the tapped student
     * from here by group position.
     */
    private List<Student> students;

    private SearchView searchView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so resources resolve in the locale the app has
        // chosen.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {

        // Takes the base context's configuration, which carries the locale applied above, but
        // keeps the incoming uiMode so night mode still follows the override; a null override is
        // passed on unchanged.
        if(overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to this screen, so fresh empty lists and a new adapter
        // replace the old ones and loadTeachers fetches the data again.
        listStudents = new ArrayList<Student>();
        listTeachers = new HashMap<Student, List<Teacher>>();
        students = new ArrayList<>();

        original_listStudents = new ArrayList<Student>();
        original_listTeachers = new HashMap<Student, List<Teacher>>();

        teachersAdapter = new ParentTeachersAdapter(context, listStudents, listTeachers, original_listStudents, original_listTeachers);

        teachersExpandableListView.setAdapter(teachersAdapter);

        // Listview Group click listener
        teachersExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the default expand and collapse behaviour on group taps.
                return false;
            }
        });

        // Listview on child click listener
        teachersExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // The teacher comes from the adapter, which may hold a filtered view, while the
                // student comes from the unfiltered students list at the same group position.
                Teacher selectedTeacher = (Teacher) teachersAdapter.getChild(groupPosition, childPosition);
                Student selectedStudent = students.get(groupPosition);

                // here we will process the activities
                // message Teacher
                // contact Teacher for parent
                // schedule appointment
                switch (caller) {
                    // All three cases send the same teacher class id, student class id and student
                    // name; only the "caller" value passed on differs: "parent", "parent-im" or
                    // "parent-appointment".
                    case "contactTeacher_Parent":
                        Intent contactParentIntent = new Intent(context, ContactEmployeeActivity.class);
                        contactParentIntent.putExtra("caller", "parent");
                        contactParentIntent.putExtra("PK_Teacher_Class_ID", selectedTeacher.PK_Teacher_Class_ID);
                        contactParentIntent.putExtra("PK_Student_Class_ID", selectedStudent.PK_Student_Class_ID);
                        contactParentIntent.putExtra("Student_Name", selectedStudent.Student_Name);
                        startActivity(contactParentIntent);

                        break;
                    case "messageTeacher":
                        Intent messageTeacher = new Intent(context, ContactEmployeeActivity.class);
                        messageTeacher.putExtra("caller", "parent-im");
                        messageTeacher.putExtra("PK_Teacher_Class_ID", selectedTeacher.PK_Teacher_Class_ID);
                        messageTeacher.putExtra("PK_Student_Class_ID", selectedStudent.PK_Student_Class_ID);
                        messageTeacher.putExtra("Student_Name", selectedStudent.Student_Name);
                        startActivity(messageTeacher);
                        break;
                    case "ScheduleAppointment":
                        Intent scheduleTeacher = new Intent(context, ContactEmployeeActivity.class);
                        scheduleTeacher.putExtra("caller", "parent-appointment");
                        scheduleTeacher.putExtra("PK_Teacher_Class_ID", selectedTeacher.PK_Teacher_Class_ID);
                        scheduleTeacher.putExtra("PK_Student_Class_ID", selectedStudent.PK_Student_Class_ID);
                        scheduleTeacher.putExtra("Student_Name", selectedStudent.Student_Name);
                        startActivity(scheduleTeacher);
                        break;
                    default:
                        break;
                }


                return false;
            }
        });

        loadTeachers();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen refreshes the launcher badge count.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(context);

        // we shall also update the number of unread im..
        EventBus.getDefault().post(new EventNotificationUpdateInstantMessageCount(null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        CrashReporting.LogActivity(this);

        setContentView(R.layout.activity_parent_teachers_picker);

        progressBar = findViewById(R.id.teacher_picker_progress);

        clRootLayout = findViewById(R.id.root_layout);

        teachersExpandableListView = findViewById(R.id.teacher_picker_expandable_list_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // getExtras() is read without a null check, so the screen must be started with extras; a
        // missing "title" or "caller" key gives "".
        String activityTitle =  getIntent().getExtras().getString("title", "");
        caller =  getIntent().getExtras().getString("caller", "");

        toolbar.setTitle(activityTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    // load teachers list
    public void loadTeachers(){
        // we will ask for teachers list of the login parent
        Map<String, String> params = new HashMap<>();
        // The device's default language code, for example "en", is sent as "lang".
        String lang = Locale.getDefault().getLanguage();
        params.put("lang", lang);

        progressBar.setVisibility(View.VISIBLE);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject objectResponse) {

                progressBar.setVisibility(View.GONE);

                // Each array entry is a student object; its "Courses" array becomes that student's
                // teacher list.
                JSONArray students = objectResponse.optJSONArray("Students");

                for(int i = 0; i< students.length(); i++){
                    Student student = new Student(students.optJSONObject(i));
                    ParentTeachersPickerActivity.this.students.add(student);

                    listStudents.add(student);
                    original_listStudents.add(student);
                    List<Teacher> teacherList = Teacher.fromJson(students.optJSONObject(i).optJSONArray("Courses"));
                    // listStudents.get(i) is the student just added, because onStart empties the
                    // list before each load.
                    listTeachers.put(listStudents.get(i), teacherList);
                    original_listTeachers.put(listStudents.get(i), teacherList);

                    // Groups can be expanded before the notify below because the adapter already
                    // holds references to these same lists.
                    teachersExpandableListView.expandGroup(i);
                }

                // One notify shows every group added in the loop.
                teachersAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStatusFail(JSONObject objectResponse) {
                progressBar.setVisibility(View.GONE);
                // A missing "Status" reads as 100; only -1 shows the loading error here, and other
                // values show nothing.
                int Status = objectResponse.optInt("Status", 100);

                if(Status == -1) {
                    Alerts.ErrorLoadingData(context, clRootLayout);
                }
            }
        }, Request.Method.POST, GetTeachersOfAllStudents, params, context, true, clRootLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_teachers_list, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        // The search item's action view is the SearchView whose text changes drive filterData.
        searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint(getResources().getString(R.string.search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // filter the teachers list by the search text
                teachersAdapter.filterData(newText);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            Util.hideKeyboard(context, getCurrentFocus());
            // The screen is closed, yet the item is still passed to super below.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // clear the search and hide the keyboard..
        searchView.setQuery("", false);

        // Runs when the activity state is saved, as when the screen goes to the background, after
        // the query has been cleared.
        Util.hideKeyboard(context, getCurrentFocus());

    }

}
