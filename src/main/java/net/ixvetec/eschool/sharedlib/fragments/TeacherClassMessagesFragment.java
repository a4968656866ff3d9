/*
 * Lists a class's students as groups with their parents as children in an expandable list, with a
 * search box. A tap opens a chat with one parent; a button opens class announcements. onCreateView
 * parses the arguments JSON, builds the adapter over shown and backup collections, and
 * populateParentsList fills them from the "Students" array. A tapped parent is kept in
 * selectedParent. While the fragment is started it listens on EventBus for a sticky
 * EventUpdateImCountForTeacherClass, then zeroes that parent's unread count and refreshes the
 * list. Registration follows onStart and onStop, so an event posted while stopped stays sticky and
 * is delivered on the next start.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.activities.ContactParentActivity;
import net.ixvetec.eschool.sharedlib.activities.Teacher.TeacherAnnouncementInstantMessagesActivity;
import net.ixvetec.eschool.sharedlib.adapters.StudentsParentsAdapter;
import net.ixvetec.eschool.sharedlib.events.EventUpdateImCountForTeacherClass;
import net.ixvetec.eschool.sharedlib.models.Parent;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.models.TeacherClass;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class TeacherClassMessagesFragment extends Fragment{

    private Context context;

    private ExpandableListView parentsExpandableListView;
    private StudentsParentsAdapter studentsParentsAdapter;
    private List<Student> listStudents;
    /**
     * Keyed by Student objects; populateParentsList uses the same Student instance as key here and
     * in original_listParents.
     */
    private HashMap<Student,List<Parent>> listParents;
    private EditText etSearchParents;
    private HashMap<Student,List<Parent>> original_listParents;
    private List<Student> original_listStudents;
    /**
     * Written by the child click listener and read by onEvent to know whose unread count to clear.
     */
    private Parent selectedParent;
    private List<Student> students;

    private FrameLayout rootLayout;


    public TeacherClassMessagesFragment() {
        // Required empty public constructor
    }

    public static TeacherClassMessagesFragment newInstance(JSONObject classDetailsJsonObject) {
        Bundle args = new Bundle();
        args.putString("classDetailsJsonObject",classDetailsJsonObject.toString());
        TeacherClassMessagesFragment fragment = new TeacherClassMessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread so it can touch the adapter. Removing the sticky event stops it from
     * being delivered again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventUpdateImCountForTeacherClass event) {
        EventBus.getDefault().removeStickyEvent(event);
        // selectedParent is set only when a parent row is clicked; an event from a chat opened
        // elsewhere before any click is ignored.
        if (selectedParent != null)
            markParentMessagesRead(selectedParent.PK_Parent_ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context =getContext();
        CrashReporting.LogActivity(context);
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_teacher_class_messages, container, false);

        etSearchParents = view.findViewById(R.id.edit_text_search_parents);

        try {
            // A parse failure is swallowed and skips all list setup below, including the click
            // listeners.
            final JSONObject classDetailsJsonObject = new JSONObject((getArguments().getString("classDetailsJsonObject")));

            parentsExpandableListView = view.findViewById(R.id.parents_expandable_list_view);
            LinearLayout buttonMessageAllparents = view.findViewById(R.id.message_all_parents_layout);



            listStudents = new ArrayList<>();
            listParents = new HashMap<Student,List<Parent>>();

            students = new ArrayList<>();

            original_listParents = new HashMap<>();
            original_listStudents = new ArrayList<>();

            // populateParentsList fills these same collection objects after the adapter is built,
            // and notifyDataSetChanged then asks it to redraw.
            studentsParentsAdapter = new StudentsParentsAdapter(context, listStudents, listParents,original_listStudents,original_listParents);
            parentsExpandableListView.setAdapter(studentsParentsAdapter);

            parentsExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    // Returning false leaves the default expand and collapse of a student group in
                    // place.
                    return false;
                }
            });


            //When a parent is selected
            parentsExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    // getChild returns Object, so the row's Parent is recovered by cast.
                    Parent chosenParent = (Parent) studentsParentsAdapter.getChild(groupPosition,childPosition);

                    //Set the selected parent
                    selectedParent = chosenParent;


                    // Rebuilt on each click from the JSON captured as a final local in
                    // onCreateView.
                    TeacherClass tc = new TeacherClass(classDetailsJsonObject.optJSONObject("TeacherClass"));

                    //Redirect to Parent messages
                    Intent in = new Intent(context, ContactParentActivity.class);
                    in.putExtra("caller","teacher");
                    in.putExtra("PK_Parent_ID",chosenParent.PK_Parent_ID);
                    in.putExtra("Parent_Name",chosenParent.Parent_Name);
                    in.putExtra("Parent_Email",chosenParent.Email);
                    in.putExtra("FK_Teacher_Class_ID",tc.PK_Teacher_Class_ID);
                    in.putExtra("Email_Title","Title");
                    startActivity(in);

                    return false;
                }
            });



            //When messaging all parents
            buttonMessageAllparents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    TeacherClass tc = new TeacherClass(classDetailsJsonObject.optJSONObject("TeacherClass"));


                    //Redirect to class announcement messages
                    Intent intent = new Intent(context, TeacherAnnouncementInstantMessagesActivity.class);
                    intent.putExtra("teacherClassId",tc.PK_Teacher_Class_ID);
                    intent.putExtra("className",tc.TeacherGradeAndClass(""));
                    startActivity(intent);

                }
            });

            // Fills the collections and expands every student group before the refresh below.
            populateParentsList(classDetailsJsonObject.optJSONObject("TeacherClass").optJSONArray("Students"));


            //Refresh the list
            studentsParentsAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
        }


        //search by text

        etSearchParents.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Refilters with the whole current text on every keystroke.
                studentsParentsAdapter.filterData(s.toString());


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    //When a parent message is read
    private void markParentMessagesRead(int parent_id){

        // Searches only the backup map. Because populateParentsList puts the same List instance
        // into both maps, zeroing a count here also changes the shown entries. A parent listed
        // under two siblings, for example, is zeroed in both lists.
        Set<Student> keys = original_listParents.keySet();


        for(Student key:keys){
            for(Parent parent:original_listParents.get(key)){
                if(parent.PK_Parent_ID == parent_id){
                    parent.UnreadMessages = 0;
                    // Makes listParents refer to the backup map object itself.
                    listParents = original_listParents;
                }
            }
        }

        studentsParentsAdapter.notifyDataSetChanged();

    }

    /**
     * For each array element it builds a Student, appends it to the three student lists, and maps
     * it to its parsed parents in both maps. listStudents.get(i) is the student just added only
     * while listStudents starts empty and every earlier element was added. An element that throws
     * JSONException is skipped silently.
     */
    public void populateParentsList(JSONArray studentsArray){

        //Iterate through Students array
        for(int i=0;i<studentsArray.length();i++){

            try{
                Student student = new Student(studentsArray.getJSONObject(i));
                students.add(student);

                listStudents.add(student);
                original_listStudents.add(student);

                //Get existing Parents
                List<Parent> parents = Parent.fromJson(studentsArray.optJSONObject(i).optJSONArray("Parents"));

                listParents.put(listStudents.get(i), parents);

                //Keep a backup list
                original_listParents.put(listStudents.get(i),parents);


                //Expand the student
                parentsExpandableListView.expandGroup(i);


            }
            catch (JSONException e)
            {
            }



        }
    }


}
