/*
 * Shows a three-column grid of menu actions fetched from the server one level at a time, starting
 * from parent id 0. Tapping an action of type 10 loads its children, type 9 opens a teacher screen
 * chosen by its link, and type 8 opens its link in ExternalUrlActivity. The top button reloads the
 * root level and is labeled with the title of the level last loaded. EventBus registration spans
 * onStart to onStop, and an instant message count event also reloads the root. The first load is
 * posted on a Handler that onDestroyView clears.
 */
package net.ixvetec.eschool.rbs_erp.fragments.Shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.rbs_erp.R;
import net.ixvetec.eschool.rbs_erp.activities.Teacher.TeacherAppointmentsActivity;
import net.ixvetec.eschool.sharedlib.activities.ExternalUrlActivity;
import net.ixvetec.eschool.sharedlib.activities.Teacher.TeacherClassActivity;
import net.ixvetec.eschool.sharedlib.adapters.WallMainMenuAdapter;
import net.ixvetec.eschool.sharedlib.events.EventNotificationUpdateInstantMessageCount;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassesPickerFragment;
import net.ixvetec.eschool.sharedlib.models.Action;
import net.ixvetec.eschool.sharedlib.models.TeacherClass;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ErpWallFragment  extends Fragment implements TeacherClassesPickerFragment.TeacherClassesPickerDialogListener {

    private ProgressDialog prgDialog;
    private Context context;

    private FrameLayout flRootLayout;
    private ProgressBar mProgressBar;
    private Button btnMainMenu;

    /**
     * Holds this fragment so the click listener can hand it to the class picker; the fragment
     * implements the picker's listener interface, whose callback opens the chosen class.
     */
    private Fragment currentFragment;

    /**
     * One endpoint serves every level; the level is picked by the formParentId parameter sent in
     * loadForms.
     */
    private String mainNavigationMenuUrl = Api.erpApi.GetNavigationMenu;

    private WallMainMenuAdapter wallMainMenuAdapter;
    /**
     * Given to the adapter once in onCreateView; clicks index into this list by adapter position,
     * so it has to match what the adapter shows.
     */
    private List<Action> actions;
    private Handler handler;
    public ErpWallFragment() {
    }

    public static ErpWallFragment newInstance() {
        return new ErpWallFragment();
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
     * Runs on the main thread because loadForms touches views; any instant message count update
     * resets the grid to the root level, just like the main menu button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventNotificationUpdateInstantMessageCount event) {
        loadForms(0, getResources().getString(R.string.my_actions));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = this.getContext();
        CrashReporting.LogActivity(context);
        currentFragment = this;

        actions = new ArrayList<Action>();

        prgDialog = new ProgressDialog(this.context);
        prgDialog.setMessage(getResources().getString(R.string.checking_installments));
        prgDialog.setCancelable(false);

        View view = inflater.inflate(R.layout.fragment_wall, container, false);
        mProgressBar = view.findViewById(R.id.progressBar);
        btnMainMenu = view.findViewById(R.id.button_main_menu);
        flRootLayout = view.findViewById(R.id.wall_fragment_root_layout);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) {
        };
        wallMainMenuAdapter = new WallMainMenuAdapter(actions);

        wallMainMenuAdapter.setHasStableIds(false);
        RecyclerView recyclerView = view.findViewById(R.id.rvMainActions);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(wallMainMenuAdapter);

        btnMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadForms(0, getResources().getString(R.string.my_actions));
            }
        });

        wallMainMenuAdapter.setOnItemClickListener(new WallMainMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Example: tapping a type 10 action with id 42 titled Reports posts formParentId
                // 42 and, on success, fills the grid with its children and labels the button
                // Reports. Types other than 10, 9 and 8 do nothing.
                if (actions.get(position).type == 10) {
                    loadForms(actions.get(position).id, actions.get(position).title);
                } else if (actions.get(position).type == 9) {
                    // Only these two links lead anywhere; any other type 9 link falls to the
                    // default branch and nothing happens.
                    switch (actions.get(position).link) {
                        case "/android/erp/teacher/classes":
                            FragmentsManager.TeacherClassesPickerFragment(
                                    getActivity().getSupportFragmentManager(),
                                    context,
                                    getResources().getString(R.string.select_class),
                                    "ErpWallFragment",
                                    currentFragment,
                                    false);
                            break;
                        case "/android/erp/teacher/appointments":
                            Intent intent = new Intent(getActivity(), TeacherAppointmentsActivity.class);
                            intent.putExtra("caller", "teacher");
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
                else if (actions.get(position).type == 8) {
                    // Hands the action's link, title and id to the external page screen as the
                    // url, title and formId extras.
                    Intent intent = new Intent(getActivity(), ExternalUrlActivity.class);
                    intent.putExtra("url", actions.get(position).link);
                    intent.putExtra("title", actions.get(position).title);
                    intent.putExtra("formId", actions.get(position).id);

                    startActivity(intent);
                }

            }
        });

        // The first load is delayed 500 ms rather than run inline, so the view returned below is
        // attached first; onDestroyView drops it if the view goes before then.
        handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                loadForms(0, getResources().getString(R.string.my_actions));


            }
        };

        handler.postDelayed(r, 500);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending callback and message on this handler, which here is
        // only the delayed first load.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Loads one level of the menu: formParentId 0 gives the root, any other value the children of
     * that action. The button stays disabled and the progress bar visible until the request
     * answers, and previousPageTitle becomes the button label only after a successful load.
     */
    public void loadForms(final int formParentId, final String previousPageTitle) {

        btnMainMenu.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        // The device language code is sent with every request, for example en for an English
        // locale.
        params.put("lang", Locale.getDefault().getLanguage());
        // Sent as text, so 0 becomes "0" and 42 becomes "42".
        params.put("formParentId", String.format("%s",formParentId));

        VolleyRequest.VolleyCallback volleyCallback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject data) {
                btnMainMenu.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);

                // The label is set only on success; after a failure the button keeps the title of
                // the level still on screen.
                btnMainMenu.setText(previousPageTitle);

                // The whole grid is replaced rather than appended to, so moving between levels
                // never mixes items from two levels.
                wallMainMenuAdapter.clear();
                wallMainMenuAdapter.addAll(Action.fromJson(data.optJSONArray("Forms")));
                wallMainMenuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStatusFail(JSONObject data) {

                btnMainMenu.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                // Failure leaves the current items and label in place and shows an error alert on
                // the root layout.
                Alerts.ErrorLoadingData(context, flRootLayout);
            }
        };

        VolleyRequest.getJsonResponse(volleyCallback, Request.Method.POST,
                mainNavigationMenuUrl,
                params,
                context, false, flRootLayout);
    }

    @Override
    public void onTeacherClassesPickerFinishedEditDialog(int pos, TeacherClass selectedClass, String callerFragmentTag) {
        // Opens the class screen for the class chosen in the picker, passing its
        // PK_Teacher_Class_ID and teacher as the caller.
        Intent activityIntent = new Intent(getActivity(), TeacherClassActivity.class);
        activityIntent.putExtra("caller", "teacher");
        activityIntent.putExtra("PK_Teacher_Class_ID", selectedClass.PK_Teacher_Class_ID);
        startActivity(activityIntent);

    }
}
