/*
 * Shows the user's notifications as a paged, pull-to-refresh list. GetNotifications POSTs the page
 * number, the language and a page size of 7 to an endpoint chosen by whether the token is ERP.
 * Each reply either replaces the list (when reload is set) or appends to it, then advances
 * currentPageNumber. A first load, a swipe and an EventRefreshNotifications event all reset to
 * page 1 with reload set. Scrolling near the end requests the next page only while dataIsLoaded is
 * true. Results from NotificationDetailsActivity update or remove the matching row locally,
 * without a new request.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.activities.Notifications.ArchivedNotificationsActivity;
import net.ixvetec.eschool.sharedlib.activities.Notifications.NotificationDetailsActivity;
import net.ixvetec.eschool.sharedlib.adapters.NotificationsAdapter;
import net.ixvetec.eschool.sharedlib.events.EventRefreshNotifications;
import net.ixvetec.eschool.sharedlib.events.EventRefreshNotificationsCount;
import net.ixvetec.eschool.sharedlib.models.Notification;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.ApplicationController;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.EndlessRecyclerViewScrollListener;
import net.ixvetec.eschool.sharedlib.utils.RVEmptyObserver;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {

    private ProgressBar progressBar;
    private FrameLayout rootLayout;

    /*------------ Context ------------*/
    private Context context;
    /**
     * currentPageNumber is the next page to request. It is moved back to 1 whenever reload is set,
     * so the next reply replaces the list instead of adding to it; a reply for any other page than
     * currentPageNumber (one still in flight from before a refresh) is dropped.
     */
    private int totalNumberOfRecords, currentPageNumber, prioritize;
    /**
     * reload means the next successful reply replaces the list rather than appending to it.
     */
    private boolean filterIsSet, reload;
    private RecyclerView recyclerView;
    /**
     * False while a request is in flight; it gates onLoadMore so scrolling does not fire
     * overlapping page requests.
     */
    private boolean dataIsLoaded;
    private EndlessRecyclerViewScrollListener endlessScrollListener;

    private View emptyView;

    private NotificationsAdapter adapter;
    private List<Notification> notificationsList;
    private SwipeRefreshLayout swipeContainer;
    private FloatingActionButton fab;
    private Fragment currentFragment;

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so refresh events are handled only while the
        // fragment is started; register needs the @Subscribe method below to exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefreshNotifications event) {
        // Same reset as a swipe refresh, but without posting the count refresh.
        currentPageNumber = 1;
        reload = true;
        GetNotifications();
    }

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /*----------- Getting fragment context & viewing layout ----------*/
        this.context = getContext();
        CrashReporting.LogActivity(context);
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        rootLayout = view.findViewById(R.id.root_layout);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        fab = view.findViewById(R.id.fab);

        currentFragment = this;
        dataIsLoaded = false;
        // Initial state for the first GetNotifications call below: page 1 with reload set, so its
        // reply replaces the (empty) list.
        currentPageNumber = 1;
        prioritize = 1;
        reload = true;
        initRecyclerView(view);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPageNumber = 1;
                reload = true;
                GetNotifications();

                // Posted as sticky, so a subscriber that registers later still receives the latest
                // count-refresh request.
                EventBus.getDefault().postSticky(new EventRefreshNotificationsCount(null));
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ArchivedNotificationsActivity.class);
                startActivity(intent);
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        GetNotifications();


        return view;
    }


    /* ------------ Init Recycler View ------------ */
    private void initRecyclerView(View view) {
        /*---------- Get Recycler View -----------*/
        recyclerView = view.findViewById(R.id.recycler_view);

        /*---------- init recyclerView properties -----------*/
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);

        /*---------- Initialize notifications array -----------*/
        notificationsList = new ArrayList<>();
        adapter = new NotificationsAdapter(notificationsList);
        adapter.setHasStableIds(true);
        adapter.registerAdapterDataObserver(new RVEmptyObserver(recyclerView, emptyView));

        // The page argument from the listener is ignored; the request always uses this fragment's
        // currentPageNumber.
        endlessScrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (dataIsLoaded) {
                    GetNotifications();
                }
            }
        };

        // The 7 matches the notificationsPerPage value sent with every request.
        endlessScrollListener.reset(0, false, 7);


        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        adapter.setOnItemClickListener(new NotificationsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(getActivity(), NotificationDetailsActivity.class);
                intent.putExtra("PK_Notification_Recipient_ID", notificationsList.get(position).PK_Notification_Recipient_ID);
                intent.putExtra("caller", "NotificationsFragment");
                // Request code 1 is the one onActivityResult checks before applying the returned
                // change.
                startActivityForResult(intent, 1);


            }

        });

        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // With RESULT_OK, data must carry "action" and "notificationJsonObject"; any other result
        // code leaves the list untouched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            String action = data.getStringExtra("action");

            String notificationJsonObject = data.getStringExtra("notificationJsonObject");
            Gson gson = new Gson();
            Notification notificationObject = gson.fromJson(notificationJsonObject, Notification.class);
            // p tracks the index of the current element alongside the for-each, so remove(p) hits
            // the matched row; each branch that acts ends with break, so iteration never continues
            // after the list is modified.
            int p = 0;
            for (Notification notification : notificationsList) {
                if (notification.PK_Notification_Recipient_ID == notificationObject.PK_Notification_Recipient_ID) {
                    // Posted for any matching row, whatever the action, so the unread count gets
                    // refreshed.
                    EventBus.getDefault().postSticky(new EventRefreshNotificationsCount(null));
                    if (action.equals("read")) {
                        // For "read", only Is_Seen is copied from the returned object; the row
                        // stays in place.
                        notificationsList.get(p).Is_Seen = notificationObject.Is_Seen;
                        break;
                    } else if (action.equals("archive") || action.equals("delete")) {

                        notificationsList.remove(p);

                        int strId = 0;

                        if (action.equals("archive"))
                            strId = R.string.notification_archived;

                        if (action.equals("delete"))
                            strId = R.string.notification_deleted;


                        // The OK action has an empty listener; clicking a Snackbar action
                        // dismisses it anyway.
                        Snackbar snackbar = Alerts.SuccessSnackbar(context, rootLayout, getResources().getString(strId), 5000);
                        snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        snackbar.show();

                        break;
                    }

                }
                p++;
            }
            // Runs even when no row matched the returned id, in which case nothing changed.
            adapter.notifyDataSetChanged();

        }

    }

    private ApplicationController getApplicationController() {
        return ApplicationController.getInstance();
    }

    private void GetNotifications() {


        boolean isErp = TokenAttributes.isErp(context);

        // ERP tokens use the ERP notifications endpoint; all others use the eschool one.
        String baseUrl = ((isErp) ?
                Api.erp_schoolWebsiteApi.GetUserNotifications :
                Api.eschool_schoolWebsiteApi.GetUserNotifications);

        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();

        Map<String, String> params = new HashMap<>();
        // Example: the first load sends "1"; after a non-empty reply currentPageNumber becomes 2,
        // so the next scroll asks for page 2.
        params.put("pageNumber", String.format("%s", currentPageNumber));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("notificationsPerPage", "7");

        // prioritize goes in the query string, while the other values travel as params passed to
        // VolleyRequest.
        uriBuilder.appendQueryParameter("prioritize", String.format("%s", prioritize));


        String requestURL = uriBuilder.build().toString();

        progressBar.setVisibility(View.VISIBLE);
        dataIsLoaded = false;
        // Captures the page this request asked for, so its reply can be matched against
        // currentPageNumber when it comes back.
        final int page = currentPageNumber;

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                // A stale reply returns before touching dataIsLoaded or the progress bar; the
                // newer request's reply handles both.
                if (page != currentPageNumber) return;
                progressBar.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);


                try {

                    if (!(response.isNull("Notifications")) && response.getJSONArray("Notifications").length() > 0) {


                        // On reload the list is cleared and refilled, and the counter is set to 1
                        // before the increment below. Example: a swipe on page 4 ends with one
                        // page shown and currentPageNumber 2.
                        if (reload) {
                            reload = false;
                            endlessScrollListener.reset(0, false, 7);
                            currentPageNumber = 1;
                            notificationsList.clear();
                            notificationsList.addAll(Notification.fromJson(response.getJSONArray("Notifications")));
                            adapter.notifyDataSetChanged();
                        } else {

                            notificationsList.addAll(Notification.fromJson(response.getJSONArray("Notifications")));
                            adapter.notifyDataSetChanged();
                        }


                        // Advances only when rows arrived, so after an empty page the next scroll
                        // asks for the same page again.
                        currentPageNumber++;
                    } else {

                        // An empty reply clears the list only on reload; an empty later page
                        // leaves the loaded rows as they are.
                        if (reload) {

                            reload = false;
                            endlessScrollListener.reset(0, false, 7);
                            currentPageNumber = 1;

                            notificationsList.clear();
                            adapter.notifyDataSetChanged();

                        }

                    }

                    // Stored from "recordsCount", or 0 when that key is absent.
                    totalNumberOfRecords = response.optInt("recordsCount");
                    dataIsLoaded = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply still sets dataIsLoaded, so scrolling can retry rather
                    // than stay blocked.
                    dataIsLoaded = true;
                }

            }

            @Override
            public void onStatusFail(JSONObject response) {
                // A failure keeps the list, the page counter and any pending reload, so the next
                // successful reply still replaces the list if a refresh was asked for.
                dataIsLoaded = true;
                swipeContainer.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
        }, Request.Method.POST, requestURL, params, context, false, rootLayout);


    }
}
