/*
 * Requests start at page 1 in onCreate, and each later page is asked for by the scroll listener's
 * onLoadMore. The dataIsLoaded flag gates those calls, so scrolling does not start a second
 * request while one is still out. Each response appends its rows to notificationsList, which is
 * the same list the adapter draws from, and advances currentPageNumber. Results coming back from
 * NotificationDetailsActivity find their row by PK_Notification_Recipient_ID and then update it or
 * remove it. The unread badge count is refreshed each time the screen starts or stops.
 */
package net.ixvetec.eschool.sharedlib.activities.Notifications;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.NotificationsAdapter;
import net.ixvetec.eschool.sharedlib.models.Notification;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.EndlessRecyclerViewScrollListener;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.RVEmptyObserver;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged list of the user's archived notifications (GetUserNotifications with type=archived), seven
 * per page. Rows open NotificationDetailsActivity; an unarchive or delete there removes the row.
 */
public class ArchivedNotificationsActivity extends AppCompatActivity {

    private Context context;
    private CoordinatorLayout rootLayout;
    private ProgressBar progressBar;
    /**
     * Page number sent with the next request. It starts at 1 and only moves forward when a page
     * comes back with at least one row.
     */
    private int currentPageNumber;
    /**
     * False while a request is out. Success and failure both set it back to true, so a failed load
     * does not block further scrolling.
     */
    private boolean dataIsLoaded;
    private NotificationsAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so every change to it here must be followed
     * by a notify call on the adapter.
     */
    private List<Notification> notificationsList;

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on both start and stop, so the badge reflects reads and removals made while
        // this screen was visible.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is whatever LocaleHelper.onAttach returns, and
        // applyOverrideConfiguration below copies that context's configuration.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Copies the base context's configuration over the incoming override, then puts back the
        // override's own uiMode, so uiMode is the only field AppCompat's override keeps.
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
        setContentView(R.layout.activity_archived_notifications);

        Toolbar toolbar = findViewById(R.id.toolbar);
        rootLayout = findViewById(R.id.root_layout);
        progressBar = findViewById(R.id.progress_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.archived_notifications));

        // Must be set before GetNotifications, which sends this value as pageNumber.
        currentPageNumber = 1;
        initRecyclerView();
        GetNotifications();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        notificationsList = new ArrayList<>();
        adapter = new NotificationsAdapter(notificationsList);
        adapter.setHasStableIds(true);
        adapter.registerAdapterDataObserver(new RVEmptyObserver(recyclerView, findViewById(R.id.empty_view)));

        EndlessRecyclerViewScrollListener endlessScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page argument is ignored. The page fetched comes from currentPageNumber, and
                // the check skips the call while a request is in flight.
                if (dataIsLoaded) {
                    GetNotifications();
                }
            }
        };
        // The 7 here is the same number sent as notificationsPerPage in GetNotifications.
        endlessScrollListener.reset(0, false, 7);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter.setOnItemClickListener(new NotificationsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, NotificationDetailsActivity.class);
                // The click position indexes notificationsList directly, and the details screen
                // gets only the recipient ID and this screen's name.
                intent.putExtra("PK_Notification_Recipient_ID", notificationsList.get(position).PK_Notification_Recipient_ID);
                intent.putExtra("caller", "ArchivedNotificationsActivity");
                // Request code 1 is the only code onActivityResult acts on.
                startActivityForResult(intent, 1);
            }
        });

        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handled only for request 1 with RESULT_OK. The extras carry an action string
        // and the notification serialized as JSON.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String action = data.getStringExtra("action");
            Notification notificationObject = new Gson().fromJson(data.getStringExtra("notificationJsonObject"), Notification.class);

            // Stops at the first row whose recipient ID matches. If no row matches, the list is
            // left unchanged.
            for (int p = 0; p < notificationsList.size(); p++) {
                if (notificationsList.get(p).PK_Notification_Recipient_ID == notificationObject.PK_Notification_Recipient_ID) {
                    if (action.equals("read")) {
                        notificationsList.get(p).Is_Seen = notificationObject.Is_Seen;
                    } else if (action.equals("unarchive") || action.equals("delete")) {
                        notificationsList.remove(p);
                        // For example, action "delete" picks notification_deleted, and "unarchive"
                        // picks notification_unarchived.
                        int strId = action.equals("delete") ? R.string.notification_deleted : R.string.notification_unarchived;
                        Snackbar snackbar = Alerts.SuccessSnackbar(context, rootLayout, getResources().getString(strId), 5000);
                        // The OK action's handler is empty, so tapping it only dismisses the
                        // snackbar.
                        snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        snackbar.show();
                    }
                    break;
                }
            }
            // Runs whether or not a row matched, redrawing the whole list after the update or
            // removal.
            adapter.notifyDataSetChanged();
        }
    }

    private void GetNotifications() {
        // The ERP flag chooses which of the two school website APIs serves the request.
        String baseUrl = TokenAttributes.isErp(context) ?
                Api.erp_schoolWebsiteApi.GetUserNotifications :
                Api.eschool_schoolWebsiteApi.GetUserNotifications;

        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
        // Same request as the inbox, but filtered to the archived notifications.
        uriBuilder.appendQueryParameter("type", "archived");

        Map<String, String> params = new HashMap<>();
        // The page number goes out as text, for example 3 becomes "3".
        params.put("pageNumber", String.format("%s", currentPageNumber));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("notificationsPerPage", "7");

        progressBar.setVisibility(View.VISIBLE);
        // Cleared before sending so onLoadMore ignores scrolls until this request finishes.
        dataIsLoaded = false;

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                JSONArray rows = response.optJSONArray("Notifications");
                // A missing or empty array leaves the page number as it was. For example, after
                // pages 1 and 2 have loaded it stays 3, and the next scroll asks for page 3 again.
                if (rows != null && rows.length() > 0) {
                    notificationsList.addAll(Notification.fromJson(rows));
                    currentPageNumber++;
                }
                adapter.notifyDataSetChanged();
                dataIsLoaded = true;
            }

            @Override
            public void onStatusFail(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                dataIsLoaded = true;
                // Only Status -1 shows the loading error. A missing Status defaults to 100, so no
                // alert appears.
                if (response.optInt("Status", 100) == -1) {
                    Alerts.ErrorLoadingData(context, rootLayout);
                }
            }
        }, Request.Method.POST, uriBuilder.build().toString(), params, context, false, rootLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button, and super still receives the item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
