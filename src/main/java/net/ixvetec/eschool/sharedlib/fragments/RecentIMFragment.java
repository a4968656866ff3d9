/*
 * Shows the signed-in user's recent instant-message conversations as an expandable list of groups,
 * each holding the users talked to. onStart registers on EventBus and calls
 * GetRecentInstantMessages, which posts to an ERP or Eschool endpoint depending on the token. A
 * successful reply goes to populateRecentImGroups, which builds new collections and a new adapter
 * each time. The working lists and their "original" twins are filled with the same objects and
 * both are handed to the adapter, whose filterData receives the search box text. Child taps and
 * the floating button open contact screens chosen by platform and role, and the ERP class picker
 * reports back through onTeacherClassesPickerFinishedEditDialog.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.activities.ContactEmployeeActivity;
import net.ixvetec.eschool.sharedlib.activities.ContactParentActivity;
import net.ixvetec.eschool.sharedlib.activities.Parent.ParentTeachersPickerActivity;
import net.ixvetec.eschool.sharedlib.activities.Teacher.TeacherClassActivity;
import net.ixvetec.eschool.sharedlib.adapters.IM.RecentImAdapter;
import net.ixvetec.eschool.sharedlib.events.EventImUpdateMessagesCount;
import net.ixvetec.eschool.sharedlib.events.EventNotificationUpdateInstantMessageCount;
import net.ixvetec.eschool.sharedlib.models.RecentImGroup;
import net.ixvetec.eschool.sharedlib.models.RecentImUser;
import net.ixvetec.eschool.sharedlib.models.TeacherClass;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.DeviceSettings;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentIMFragment extends Fragment
        implements TeacherClassesPickerFragment.TeacherClassesPickerDialogListener {
    /**
     * Captured in onCreateView; the request, token checks and intents all read it, so nothing here
     * may run before the view is created.
     */
    private Context context;
    private FrameLayout rootLayout;
    private ProgressBar progressBar;
    private ExpandableListView recentImExpandableListView;
    private RecentImAdapter recentImAdapter;
    private List<RecentImGroup> listRecentImGroupHeader;
    /**
     * Keys are the same RecentImGroup instances stored in listRecentImGroupHeader, and each value
     * is the user list of that group.
     */
    private HashMap<RecentImGroup, List<RecentImUser>> listRecentImItems;
    /**
     * Twin of the header list, filled with the same group objects in the same order.
     */
    private List<RecentImGroup> original_listRecentImGroupHeader;
    /**
     * Holds the very same user list instances as listRecentImItems, not copies.
     */
    private HashMap<RecentImGroup, List<RecentImUser>> original_listRecentImItem;
    private FloatingActionButton fabChat;
    /**
     * Handed to the class picker as its target, so the picked class comes back to
     * onTeacherClassesPickerFinishedEditDialog here.
     */
    private Fragment currentFragment;
    private LinearLayout llFilterRecentMessages;
    private View emptyView;
    private String recentMessagesViewType;

    @Override
    public void onStart() {
        super.onStart();
        // Registration here, paired with the unregister in onStop, means count events only reach
        // this fragment while it is started.
        EventBus.getDefault().register(this);
        // Runs on every start, so coming back from a contact screen reloads the list.
        GetRecentInstantMessages();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventNotificationUpdateInstantMessageCount event) {
        // The unread-count notification triggers a full refetch; MAIN delivery keeps the progress
        // bar and list updates on the UI thread.
        GetRecentInstantMessages();
    }

    public RecentIMFragment() {
    }

    public static RecentIMFragment newInstance() {
        return new RecentIMFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        CrashReporting.LogActivity(context);

        View view = inflater.inflate(R.layout.fragment_recent_ims, container, false);

        rootLayout = view.findViewById(R.id.root_layout);
        llFilterRecentMessages = view.findViewById(R.id.recent_ims_filter_button);

        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        EditText editTextSearch = view.findViewById(R.id.edit_text_search);
        recentImExpandableListView = view.findViewById(R.id.recent_ims_expandable_list_view);
        fabChat = view.findViewById(R.id.fab);
        currentFragment = this;

        // Start with empty collections and an adapter so the list is usable before the first
        // reply; populateRecentImGroups later swaps in new ones.
        listRecentImGroupHeader = new ArrayList<>();
        listRecentImItems = new HashMap<>();
        original_listRecentImGroupHeader = new ArrayList<>();
        original_listRecentImItem = new HashMap<>();

        recentImAdapter = new RecentImAdapter(context, listRecentImGroupHeader, listRecentImItems,
                original_listRecentImGroupHeader, original_listRecentImItem);
        recentImExpandableListView.setAdapter(recentImAdapter);

        recentImExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the default expand and collapse behaviour of the group
                // header in place.
                return false;
            }
        });

        recentImExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                final RecentImUser recentImUser = (RecentImUser) recentImAdapter.getChild(groupPosition,
                        childPosition);

                // An Eschool parent contacts the employee behind the tapped row, passing the class
                // IDs and the student name held in User_Subtitle_2.
                if (TokenAttributes.isEschool(context) &&
                        TokenAttributes.hasRole(context, Api.userRoles.EschoolParent)) {
                    // Eschool
                    Intent intent = new Intent(context, ContactEmployeeActivity.class);
                    intent.putExtra("caller", "parent-im");
                    intent.putExtra("PK_Teacher_Class_ID", recentImUser.Teacher_Class_ID);
                    intent.putExtra("PK_Student_Class_ID", recentImUser.FK_Student_Class_ID);
                    intent.putExtra("Student_Name", recentImUser.User_Subtitle_2);

                    startActivity(intent);
                } else if (TokenAttributes.isErp(context) &&
                        TokenAttributes.hasTeachingRole(context)) {
                    // ERP
                    Intent intent = new Intent(context, ContactParentActivity.class);
                    intent.putExtra("caller", "teacher");
                    intent.putExtra("PK_Parent_ID", recentImUser.User_ID);
                    intent.putExtra("Parent_Name", recentImUser.User_Display_Name);
                    intent.putExtra("Parent_Email", "");
                    intent.putExtra("FK_Teacher_Class_ID", recentImUser.Teacher_Class_ID);
                    intent.putExtra("Email_Title", "Title");

                    startActivity(intent);
                }

                return false;
            }
        });

        fabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Eschool parent picks a teacher in a separate activity; an ERP teacher picks
                // a class in a dialog; an ERP user without a teaching role gets no action.
                if (TokenAttributes.isEschool(context) &&
                        TokenAttributes.hasRole(context, Api.userRoles.EschoolParent)) {
                    // Eschool
                    Intent intent = new Intent(getActivity(), ParentTeachersPickerActivity.class);
                    intent.putExtra("caller", "contactTeacher_Parent");
                    intent.putExtra("title",getResources().getString(R.string.contact_teachers));
                    startActivity(intent);
                } else if (TokenAttributes.isErp(context)) {
                    if (TokenAttributes.hasTeachingRole(context)) {
                        // Teacher
                        FragmentsManager.TeacherClassesPickerFragment(getActivity().getSupportFragmentManager(),
                                context, getResources().getString(R.string.select_class), "ErpWallFragment",
                                currentFragment, false);
                    }
                }
            }
        });

        llFilterRecentMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any stored value other than "normal" flips back to "normal", so "grouped"
                // becomes "normal" and "normal" becomes "grouped".
                if (DeviceSettings.getRecentMessagesViewType(context).equals("normal")) {
                    DeviceSettings.setRecentMessagesViewType(context, "grouped");
                } else {
                    DeviceSettings.setRecentMessagesViewType(context, "normal");
                }

                // Refetch because the view type is sent to the server, which returns the matching
                // layout.
                GetRecentInstantMessages();
            }
        });

        // EditText Search
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on each keystroke. A later refetch installs a new adapter, and the text
                // already in the box is not passed to it until the text changes.
                recentImAdapter.filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        return view;
    }

    private void GetRecentInstantMessages() {
        // The ERP token selects the ERP endpoint; every other token uses the Eschool one.
        String url = (TokenAttributes.isErp(context)) ?
                Api.erp_schoolWebsiteApi.GetRecentInstantMessagesOfUser :
                Api.eschool_schoolWebsiteApi.GetRecentInstantMessagesOfUser;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Map<String, String> postParam = new HashMap<>();
        // Language travels in the POST body while viewType is appended to the query string, e.g.
        // "...GetRecentInstantMessagesOfUser?viewType=grouped".
        postParam.put("lang", Locale.getDefault().getLanguage());
        builder.appendQueryParameter("viewType", DeviceSettings.getRecentMessagesViewType(context));
        url = builder.build().toString();

        // Stays visible until either callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject resultObj) {
                progressBar.setVisibility(View.GONE);

                try {
                    // Only a non-null, non-empty array rebuilds the list, so an empty reply leaves
                    // the previous groups on screen. A value that is not an array makes
                    // getJSONArray throw into the catch below.
                    if (!resultObj.isNull("Recent_Messages") && resultObj.getJSONArray("Recent_Messages").length() > 0) {
                        populateRecentImGroups(resultObj.optJSONArray("Recent_Messages"));
                    }

                    // The unread total is broadcast even when no messages were listed; optInt
                    // gives 0 if the count key is absent.
                    EventBus.getDefault().post(new EventImUpdateMessagesCount(
                            resultObj.optJSONObject("Overall_Messages_Count").
                                    optInt("Total_Unread_Messages_Count")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStatusFail(JSONObject resultObj) {
                progressBar.setVisibility(View.GONE);
            }
        }, Request.Method.POST, url, postParam, context, false, rootLayout);
    }

    /**
     * Replacing every collection and the adapter on each call discards the previous reply
     * entirely, including any filtered state.
     */
    public void populateRecentImGroups(JSONArray jsonArrayRecentIMGroups) {
        listRecentImGroupHeader = new ArrayList<>();
        listRecentImItems = new HashMap<>();
        original_listRecentImGroupHeader = new ArrayList<>();
        original_listRecentImItem = new HashMap<>();

        recentImAdapter = new RecentImAdapter(context, listRecentImGroupHeader, listRecentImItems,
                original_listRecentImGroupHeader, original_listRecentImItem);
        recentImExpandableListView.setAdapter(recentImAdapter);

        for (int i = 0; i < jsonArrayRecentIMGroups.length(); i++) {
            try {
                RecentImGroup recentImGroup = new RecentImGroup(jsonArrayRecentIMGroups.getJSONObject(i));
                // Each group goes into both header lists, keeping their order identical.
                listRecentImGroupHeader.add(recentImGroup);
                original_listRecentImGroupHeader.add(recentImGroup);

                JSONArray jsonArrayIMUsers = jsonArrayRecentIMGroups.optJSONObject(i).optJSONArray("IM_Users");

                if (jsonArrayIMUsers != null && jsonArrayIMUsers.length() > 0) {
                    // Both maps receive this one list instance.
                    List<RecentImUser> imUsersList = RecentImUser.fromJson(jsonArrayIMUsers);
                    listRecentImItems.put(listRecentImGroupHeader.get(i), imUsersList);
                    original_listRecentImItem.put(listRecentImGroupHeader.get(i), imUsersList);
                    // Groups with users are expanded at once; groups with none stay collapsed.
                    recentImExpandableListView.expandGroup(i);
                }
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public void onTeacherClassesPickerFinishedEditDialog(int position, TeacherClass teacherClass, String caller) {
        // Opens the chosen class; position and caller are not used.
        Intent intent = new Intent(getActivity(), TeacherClassActivity.class);
        intent.putExtra("caller", "teacher");
        intent.putExtra("PK_Teacher_Class_ID", teacherClass.PK_Teacher_Class_ID);
        startActivity(intent);
    }
}
