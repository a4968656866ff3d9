/*
 * Shows one user notification loaded from the server by its recipient id, lets the user archive or
 * unarchive it, delete it after a confirmation, or dismiss it, and then reports the result to the
 * screen that opened it. onCreate binds the views, sets up a recycler view over a shared list and
 * wires the buttons, then calls GetNotification. A successful load stores the notification in a
 * field, fills the header, adds the notification to the list and calls MarkSeen if it is unseen.
 * Archive and delete need that stored notification. Their confirmed success ends in
 * returnDataAndDismiss, which sets the activity result, posts sticky refresh events chosen by the
 * caller extra, and finishes.
 */
package net.ixvetec.eschool.sharedlib.activities.Notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.NotificationDetailsAdapter;
import net.ixvetec.eschool.sharedlib.events.EventRefreshNotifications;
import net.ixvetec.eschool.sharedlib.events.EventRefreshNotificationsCount;
import net.ixvetec.eschool.sharedlib.models.Notification;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.FontManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.RVEmptyObserver;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The notification field stays null until GetNotification succeeds. ArchiveNotification and
 * DeleteNotification return early while it is null, and returnDataAndDismiss reports
 * RESULT_CANCELED in that case.
 */
public class NotificationDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private CoordinatorLayout rootLayout;

    private ProgressBar progressBar;

    private LinearLayout btnArchive, btnDelete, btnOk;
    private TextView tvTitle,
            tvArchiveUnarchive,
            tvIcon;
    private ImageView ivArchiveUnarchive;

    private Context context;
    /**
     * Set only in GetNotification's success callback. The later callbacks set Is_Seen on this same
     * object, so the JSON returned by returnDataAndDismiss carries that flag.
     */
    private Notification notification;

    private RecyclerView recyclerView;
    private NotificationDetailsAdapter adapter;
    /**
     * The adapter is built over this same list instance, so the list must be added to in place,
     * not replaced, for the adapter to see new items.
     */
    private List<Notification> notificationsList;
    View emptyView;

    /**
     * Read from the launching intent; createIntent always sets it to "NotificationPopup".
     * returnDataAndDismiss matches it against three values to choose which refresh events to post.
     */
    private String caller;

    /**
     * Wraps the base context through LocaleHelper so resources load in the language it selects.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Called before the activity is created
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keep the current night mode
        if (overrideConfiguration != null) {
            // The uiMode is saved first because setTo overwrites every field with the base
            // configuration. Restoring it afterwards keeps the night-mode bits from the override
            // while the rest comes from the base context.
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The badge is recounted when the screen appears and again when it stops, so a
        // notification marked seen here is reflected in the launcher badge.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    /*
        click on a notification in the notification bar
     */
    public static Intent createIntent(Context mContext, Notification notification) {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context,
        // such as a status-bar notification tap.
        Intent notificationIntent = new Intent(mContext, NotificationDetailsActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The recipient id is the only data carried; GetNotification reads it back with a default
        // of 0.
        notificationIntent.putExtra("PK_Notification_Recipient_ID", notification.PK_Notification_Recipient_ID);
        notificationIntent.putExtra("caller", "NotificationPopup");

        return notificationIntent;
    }

    /*
        click on a notification in the notification bar
    */
    public static PendingIntent createPendingIntent(Context mContext, Notification notification) {
        // Uses the recipient id as the request code. Extras are not part of PendingIntent
        // matching, so ids 7 and 9 get two separate pending intents, each keeping its own extra,
        // rather than sharing one.
        return PendingIntent.getActivity(mContext, notification.PK_Notification_Recipient_ID, NotificationDetailsActivity.createIntent(mContext, notification), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the anonymous listeners and Volley callbacks below can reach the activity
        // context.
        context = this;

        CrashReporting.LogActivity(this);

        setContentView(R.layout.activity_notification_details);

        caller = getIntent().getStringExtra("caller");

        rootLayout = findViewById(R.id.root_layout);
        progressBar = findViewById(R.id.progress_bar);

        btnArchive = findViewById(R.id.archive_unarchive_notification);
        btnDelete = findViewById(R.id.delete_notification);
        btnOk = findViewById(R.id.dismiss_notification);
        tvArchiveUnarchive = findViewById(R.id.text_archive_unarchive);
        ivArchiveUnarchive = findViewById(R.id.icon_archive_unarchive);

        tvTitle = findViewById(R.id.notification_title);
        tvIcon = findViewById(R.id.notification_icon);

        // Selection is what lets a marquee-ellipsized TextView scroll its text.
        tvTitle.setSelected(true);

        emptyView = findViewById(R.id.empty_view);

        // Must run after emptyView is found, because the empty-state observer is built with it.
        initRecyclerView();

        toolbar = findViewById(R.id.toolbar);
        // Consumes every menu click and does nothing with it.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });
        toolbar.inflateMenu(R.menu.menu_notification_details);
        setSupportActionBar(toolbar);
        // The toolbar title is hidden because tvTitle shows the notification title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        btnArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArchiveNotification();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only the positive button calls DeleteNotification; cancel just closes the dialog
                // and leaves the notification unchanged.
                new MaterialDialog.Builder(context)
                        .content(R.string.notifications_delete_confirm)
                        .positiveText(R.string.delete_notification)
                        .negativeText(android.R.string.cancel)
                        .positiveColorRes(R.color.negative_color)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {

                                DeleteNotification();
                            }
                        })
                        .build()
                        .show();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing reports the action "read"; the seen flag may already have been set by
                // MarkSeen.
                returnDataAndDismiss("read");
            }
        });

        // The fetch starts last, so the views, adapter and list all exist before its callback
        // touches them.
        GetNotification();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Returning false leaves menu items unconsumed here.
        return false;
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        notificationsList = new ArrayList<>();
        adapter = new NotificationDetailsAdapter(notificationsList);
        // Registered before any data arrives, so the observer also sees the notifyDataSetChanged
        // that follows the first load.
        adapter.registerAdapterDataObserver(new RVEmptyObserver(recyclerView, emptyView));

        //set the adapter
        recyclerView.setAdapter(adapter);

        // Item taps are deliberately ignored.
        adapter.setOnItemClickListener(new NotificationDetailsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
    }

    /**
     * The label and icon name the action a tap would perform: an archived notification shows
     * "unarchive", otherwise "archive". Needs notification to be loaded.
     */
    private void toggleArchiveUnarchive() {
        if(notification.Is_Archived) {
            tvArchiveUnarchive.setText(getResources().getString(R.string.unarchive_notification));
            ivArchiveUnarchive.setImageResource(R.drawable.ic_unarchive_negative_color_end_36dp);
        } else {
            tvArchiveUnarchive.setText(getResources().getString(R.string.archive_notification));
            ivArchiveUnarchive.setImageResource(R.drawable.ic_archive_negative_color_end_36dp);
        }
    }

    private void returnDataAndDismiss(String action) {
        Intent returnIntent = new Intent();
        Gson gson = new Gson();
        // The whole model is serialized; the receiver reads it under "notificationJsonObject",
        // with the action string beside it.
        String json = gson.toJson(notification);
        returnIntent.putExtra("notificationJsonObject", json);
        returnIntent.putExtra("action", action);
        // A notification that never loaded has nothing to report back to the list.
        setResult(notification != null ? RESULT_OK : RESULT_CANCELED, returnIntent);

        // Popup launches refresh both the list and the count, the notifications fragment refreshes
        // only the count, and the archived screen refreshes only the list; any other caller string
        // posts nothing. Sticky posts stay available to subscribers that register after this
        // activity finishes.
        if (caller.equals("NotificationPopup")) {
            EventBus.getDefault().postSticky(new EventRefreshNotifications(null));
            EventBus.getDefault().postSticky(new EventRefreshNotificationsCount(null));
        } else if (caller.equals("NotificationsFragment")) {
            EventBus.getDefault().postSticky(new EventRefreshNotificationsCount(null));
        } else if (caller.equals("ArchivedNotificationsActivity")) {
            EventBus.getDefault().postSticky(new EventRefreshNotifications(null));
        }

        finish();
    }

    public void GetNotification() {

        String url;
        // Each request picks the ERP or eschool endpoint from TokenAttributes.isErp at call time.
        if(TokenAttributes.isErp(context)) {
            url = Api.erp_schoolWebsiteApi.GetUserNotificationByRecipientId;
        } else {
            url = Api.eschool_schoolWebsiteApi.GetUserNotificationByRecipientId;
        }

        Map<String, String> parameters = new HashMap<>();

        // The id is sent as a decimal string, for example 42 becomes "42", or "0" when the extra
        // is missing.
        parameters.put("notificationRecipientId", String.format("%s", getIntent().getIntExtra("PK_Notification_Recipient_ID", 0)));
        // Sends the default locale's language code, such as "en".
        parameters.put("lang", Locale.getDefault().getLanguage());

        progressBar.setVisibility(View.VISIBLE);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {

                progressBar.setVisibility(View.GONE);

                // Builds the model from the "Notification" object nested in the response.
                NotificationDetailsActivity.this.notification = new Notification(jsonObject.optJSONObject("Notification"));

                Typeface typeface = FontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");
                // The two leading spaces separate the title from the icon glyph beside it.
                NotificationDetailsActivity.this.tvTitle.setText(String.format("  %s", NotificationDetailsActivity.this.notification.Notification_Title));
                // The icon class name is converted by FontManager into text drawn with the
                // FontAwesome typeface set on the next line.
                NotificationDetailsActivity.this.tvIcon.setText(FontManager.StringToFa(NotificationDetailsActivity.this.notification.Notification_Type_Icon_Class_Name));
                NotificationDetailsActivity.this.tvIcon.setTypeface(typeface);

                // Adding the notification to the shared list is what makes the adapter show it,
                // once notifyDataSetChanged runs below.
                NotificationDetailsActivity.this.notificationsList.add(notification);
                NotificationDetailsActivity.this.toggleArchiveUnarchive();

                adapter.notifyDataSetChanged();

                // A notification that is already seen sends no MarkSeen request.
                if (!NotificationDetailsActivity.this.notification.Is_Seen)
                    MarkSeen();

            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {

                progressBar.setVisibility(View.GONE);
                // Status defaults to 100 when absent; only -1 shows the loading error, and every
                // other value fails silently.
                int Status = jsonObject.optInt("Status", 100);
                switch (Status) {
                    case -1:
                        Alerts.ErrorLoadingData(context, rootLayout);
                        break;
                    default:
                        break;
                }
            }
        }, Request.Method.POST, url, parameters, context, false, rootLayout);
    }

    public void MarkSeen() {

        String url;
        if(TokenAttributes.isErp(context)) {
            url = Api.erp_schoolWebsiteApi.MarkSeenUserNotification;
        } else {
            url = Api.eschool_schoolWebsiteApi.MarkSeenUserNotification;
        }

        Map<String, String> parameters = new HashMap<>();

        // Relies on notification being set, which holds because MarkSeen is only called from
        // GetNotification's success callback.
        parameters.put("notificationRecipientId", String.format("%s", notification.PK_Notification_Recipient_ID));

        progressBar.setVisibility(View.VISIBLE);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {

                progressBar.setVisibility(View.GONE);

                // The local flag changes only after the server confirms, so a failed call leaves
                // Is_Seen false in the JSON returned later.
                NotificationDetailsActivity.this.notification.Is_Seen = true;
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {

                progressBar.setVisibility(View.GONE);
                int Status = jsonObject.optInt("Status", 100);
                switch (Status) {
                    case -1:
                        break;
                    default:
                }
            }
        }, Request.Method.POST, url, parameters, context, false, rootLayout);
    }

    public void DeleteNotification() {

        // Nothing to delete until the notification has loaded.
        if (notification == null) return;

        String url;
        if(TokenAttributes.isErp(context)) {
            url = Api.erp_schoolWebsiteApi.DeleteUserNotification;
        } else {
            url = Api.eschool_schoolWebsiteApi.DeleteUserNotification;
        }

        Map<String, String> parameters = new HashMap<>();

        parameters.put("notificationRecipientId", String.format("%s", notification.PK_Notification_Recipient_ID));

        progressBar.setVisibility(View.VISIBLE);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {

                progressBar.setVisibility(View.GONE);

                // Marked seen before the result is checked, so it stays true even when the
                // deletion is not confirmed.
                NotificationDetailsActivity.this.notification.Is_Seen = true;

                boolean isDeleted = jsonObject.optJSONObject("RecordDetails").optBoolean("isDeleted");
                int RecordUpdated = jsonObject.optInt("RecordUpdated");

                // Both conditions must hold. For example, RecordUpdated 0 or missing (optInt gives
                // 0) leaves the screen open with no alert.
                if(isDeleted && RecordUpdated == 1) {
                    Alerts.NotificationDeleted(context, null);
                    returnDataAndDismiss("delete");
                }
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {

                progressBar.setVisibility(View.GONE);
                int Status = jsonObject.optInt("Status", 100);
                switch (Status) {
                    case -1:
                        Alerts.ErrorDeletingNotifications(context, rootLayout);
                        break;
                    default:
                }
            }
        }, Request.Method.POST, url, parameters, context, false, rootLayout);
    }

    public void ArchiveNotification() {

        // Nothing to archive until the notification has loaded.
        if (notification == null) return;

        String url;
        if(TokenAttributes.isErp(context)) {
            url = Api.erp_schoolWebsiteApi.ArchiveUserNotification;
        } else {
            url = Api.eschool_schoolWebsiteApi.ArchiveUserNotification;
        }

        Map<String, String> parameters = new HashMap<>();

        parameters.put("notificationRecipientId", String.format("%s", notification.PK_Notification_Recipient_ID));
        // Sends the target state, the inverse of the current one: an archived notification sends
        // "0" and any other sends "1".
        parameters.put("isArchived", notification.Is_Archived ? "0" : "1");

        progressBar.setVisibility(View.VISIBLE);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {

                progressBar.setVisibility(View.GONE);

                NotificationDetailsActivity.this.notification.Is_Seen = true;

                int RecordUpdated = jsonObject.optInt("RecordUpdated");

                // Nothing happens unless exactly one record was updated. After that, the server's
                // isArchived decides which alert and action string are used; the local Is_Archived
                // field keeps its loaded value.
                if(RecordUpdated == 1) {

                    boolean isArchived = jsonObject.optJSONObject("RecordDetails").optBoolean("isArchived");

                    if (isArchived) {
                        Alerts.NotificationArchived(context, null);
                        returnDataAndDismiss("archive");
                    } else {
                        Alerts.NotificationUnArchived(context, null);
                        returnDataAndDismiss("unarchive");
                    }
                }
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {

                progressBar.setVisibility(View.GONE);
                // Only status -1 shows the archiving error; other statuses just hide the progress
                // bar.
                int Status = jsonObject.optInt("Status", 100);
                switch (Status) {
                    case -1:
                        Alerts.ErrorArchivingNotification(context, rootLayout);
                        break;
                    default:
                }
            }
        }, Request.Method.POST, url, parameters, context, false, rootLayout);
    }
}
