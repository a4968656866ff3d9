/*
 * The activity is the employee home screen, with tabs built from the signed-in token's roles and a
 * toolbar whose presence icon follows the real-time connection status. onCreate builds the tab
 * list, hands it to both the pager adapter and a TabsManager, registers the presence listener and
 * requests the unread notification count. While the activity is started it receives EventBus
 * events and is bound to SignalRService through the application context, and onStop undoes both.
 * Badge counts that arrive by event or HTTP response are written into the Tab objects and redrawn
 * through TabsManager. The options menu offers settings, sharing and logout, and back asks before
 * leaving.
 */
package net.ixvetec.eschool.rbs_erp.activities.Shared;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ixvetec.eschool.rbs_erp.BuildConfig;
import net.ixvetec.eschool.rbs_erp.R;
import net.ixvetec.eschool.rbs_erp.adapters.MainActivityPagerAdapter;
import net.ixvetec.eschool.rbs_erp.utils.TokenAttributesManager;
import net.ixvetec.eschool.sharedlib.events.EventImUpdateMessagesCount;
import net.ixvetec.eschool.sharedlib.events.EventRefreshNotificationsCount;
import net.ixvetec.eschool.sharedlib.events.EventSignalRBroadcastMessage;
import net.ixvetec.eschool.sharedlib.events.EventSignalRConnectionStatusChanged;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassesPickerFragment;
import net.ixvetec.eschool.sharedlib.messaging.SignalRService;
import net.ixvetec.eschool.sharedlib.models.Notification;
import net.ixvetec.eschool.sharedlib.models.SignalRMessage;
import net.ixvetec.eschool.sharedlib.models.SignalRStatus;
import net.ixvetec.eschool.sharedlib.models.TeacherClass;
import net.ixvetec.eschool.sharedlib.models.UI.Tab;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.NotificationsManager;
import net.ixvetec.eschool.sharedlib.utils.PermissionsManager;
import net.ixvetec.eschool.rbs_erp.utils.PresenceEventListener;
import net.ixvetec.eschool.sharedlib.utils.SessionManager;
import net.ixvetec.eschool.sharedlib.utils.TabsManager;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class EmployeeMainActivity extends AppCompatActivity implements TeacherClassesPickerFragment.TeacherClassesPickerDialogListener {
    private Context mContext;
    /**
     * Base endpoint only; getUserNotificationsUnreadCount appends the query string each time it
     * builds the request URL.
     */
    private String UserNotificationsUnreadCountUrl = Api.erp_schoolWebsiteApi.GetUserNotificationsUnreadCount;

    private Menu menu;

    /**
     * Last connection status received by event; onCreate seeds it as NotConnected so
     * onPrepareOptionsMenu never reads null before the first event.
     */
    private SignalRStatus signalRStatus;
    /**
     * The activity itself, set in onCreate, unlike mContext, which is the application context set
     * in onStart for service binding.
     */
    private Context context;
    private CoordinatorLayout clRootLayout;

    private TabLayout tabLayout;
    private TabsManager tabsManager;

    private Tab tabHome;
    private Tab tabActivities;
    private Tab tabIm;
    private Tab tabNotifications;

    /**
     * Created and registered in registerReceivers from onCreate, and unregistered in onDestroy.
     */
    public PresenceEventListener presenceEventListener;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LocaleHelper.onAttach becomes the base context, so resources
        // resolve through it from the start.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // A null override is passed on unchanged.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // Copies the base context's whole configuration into the override but restores the
            // incoming uiMode, so only the UI mode differs from the base configuration.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    public void registerReceivers() {
        presenceEventListener = new PresenceEventListener(this);
        presenceEventListener.register();
    }

    private void unregisterReceivers() {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        broadcaster.unregisterReceiver(this.tokenReceiver);
        broadcaster.unregisterReceiver(this.presenceReceiver);
        // Depends on registerReceivers having run in onCreate, since presenceEventListener is only
        // assigned there.
        presenceEventListener.unregister();
    }


    public BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public BroadcastReceiver presenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * True between onServiceConnected and either onServiceDisconnected or the unbind in onStop.
     */
    private boolean mBound = false;
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to SignalRService, cast the IBinder and get SignalRService instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            // The IBinder is cast to the service's LocalBinder, which hands back the
            // SignalRService object directly.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared, so the next onStart binds again.
            mBound = false;
        }
    };
    private SignalRService mService;

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Binds only when no connection is live, which avoids a second binding for the same
        // connection.
        if (!mBound) {
            mContext = getApplicationContext();
            BindSignalRService();
        }
        // The launcher badge is refreshed both here and in onStop.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(EmployeeMainActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the register in onStart, so EventBus events reach this activity only while
        // it is started.
        EventBus.getDefault().unregister(this);

        Util.hideKeyboard(context, getCurrentFocus());
        if (mBound) {
            // Unbinds through mContext, the same application context that made the binding in
            // BindSignalRService.
            mContext.unbindService(mConnection);
            mBound = false;
        }
        AppBadgeManager.UpdateBadgeNumberUnreadCount(EmployeeMainActivity.this);
    }

    //------------------------------------------------------------------
    //region EventBus receivers
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventImUpdateMessagesCount event) {
        // The event object is cast and unboxed to int, so a null or non-Integer payload would
        // throw here; the IM tab is then redrawn with the new count.
        tabIm.badgeCount = (int) event.getObject();
        tabsManager.setTabViewById(tabIm.id, tabIm);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRBroadcastMessage event) {
        SignalRMessage signalRMessage = (SignalRMessage) event.getObject();
        // Each broadcast message becomes a default IM notification shown through
        // NotificationsManager.
        NotificationsManager.showNotification(context, Notification.DefaultIMNotification(signalRMessage));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefreshNotificationsCount eventRefreshNotificationsCount) {
        getUserNotificationsUnreadCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRConnectionStatusChanged event) {
        signalRStatus = (SignalRStatus) event.getObject();
        // The menu is null until onCreateOptionsMenu runs; invalidating it calls
        // onPrepareOptionsMenu again, which swaps the presence icon.
        if (this.menu != null)
            this.supportInvalidateOptionsMenu();
    }
    //endregion

    //------------------------------------------------------------------
    //region Private methods
    private void BindSignalRService() {
        // Bind to SignalRService
        Intent intent = new Intent();
        intent.setClass(mContext, SignalRService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later and
        // asynchronously in mConnection.onServiceConnected.
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because the token, resource and tab calls below all use it.
        this.context = this;
        CrashReporting.LogActivity(this);
        signalRStatus = new SignalRStatus();
        signalRStatus.connectionStatus = SignalRStatus.connectionStatuses.NotConnected;
        PermissionsManager.verifyPermissions(this);
        setContentView(R.layout.activity_teacher_main);

        clRootLayout = findViewById(R.id.teacher_main_activity_root_layout);

        RtlViewPager mViewPager = findViewById(R.id.teacher_main_activity_viewPager);
        tabLayout = findViewById(R.id.teacher_main_activity_sliding_tabs);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tvMainActivityTitle = findViewById(R.id.teacher_main_activity_title);
        TextView tvMainActivitySubTitle = findViewById(R.id.teacher_main_activity_sub_title);
        ImageView imvMainActivityLogo = findViewById(R.id.teacher_main_activity_logo);

        setSupportActionBar(toolbar);

        tvMainActivityTitle.setText(getResources().getString(R.string.erp_app_name));
        tvMainActivitySubTitle.setText(TokenAttributes.getDisplayName(context));
        imvMainActivityLogo.setImageResource(R.drawable.icon_hq_erp);

        final List<Tab> employeeTabs = new ArrayList<>();

        // Each Tab takes an id, a title, an icon class string and a starting badge count of 0.
        tabHome = new Tab("home", context.getResources().getString(R.string.home), "fa fa-dashboard", 0);
        tabActivities = new Tab("activities_teacher", context.getResources().getString(R.string.activities), "fa fa-newspaper-o", 0);
        tabIm = new Tab("im", context.getResources().getString(R.string.im), "fa fa-comments-o", 0);
        tabNotifications = new Tab("notifications", context.getResources().getString(R.string.notifications), "fa fa-bell-o", 0);

        employeeTabs.add(tabHome);

        // With a teaching role the tabs are home, activities, im and notifications (four); without
        // it only home and notifications (two).
        if (TokenAttributes.hasTeachingRole(context)) {
            employeeTabs.add(tabActivities);
            employeeTabs.add(tabIm);
        }

        employeeTabs.add(tabNotifications);


        MainActivityPagerAdapter SectionsPagerAdapter = new MainActivityPagerAdapter(getSupportFragmentManager(), this, employeeTabs);
        mViewPager.setAdapter(SectionsPagerAdapter);
        // A limit of 3 keeps three pages on each side alive, so with four tabs every page stays
        // loaded.
        mViewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The loop runs to the TabLayout's tab count but indexes employeeTabs, so both
                // must hold the same number of entries. Every tab view is redrawn on each page
                // change.
                for (int j = 0; j < tabLayout.getTabCount(); j++) {
                    tabsManager.setTabViewById(employeeTabs.get(j).id, employeeTabs.get(j));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The page listener reads this field when it fires, not when it is created, so assigning
        // it after the listener is registered still works.
        tabsManager = new TabsManager(context, tabLayout, employeeTabs);

        tabsManager.init();
        registerReceivers();


        // Initial fetch only; later refreshes are driven by EventRefreshNotificationsCount while
        // the activity is started.
        getUserNotificationsUnreadCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so the connection-status handler knows a menu exists before invalidating it.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_teacher_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // A menu without the presence item skips the icon update.
        if (menu.findItem(R.id.action_presence) == null) {
            return super.onPrepareOptionsMenu(menu);
        }
        MenuItem item = menu.findItem(R.id.action_presence);
        // Connected shows the online icon; every other status shows the invisible icon.
        item.setIcon((signalRStatus.connectionStatus == SignalRStatus.connectionStatuses.Connected) ? android.R.drawable.presence_online : android.R.drawable.presence_invisible);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            IntentManager.applicationSettings(this, BuildConfig.VERSION_NAME);
        } else if (id == R.id.action_logout) {
            // Both callbacks do the same local cleanup: reset the badge, drop sticky events, clear
            // token attributes and leave. A failed server sign-out therefore still logs the user
            // out on the device.
            SessionManager.SignOut(new SessionManager.ResultCallback() {
                @Override
                public void onSuccess() {
                    AppBadgeManager.ResetBadgeNumber(context);
                    //Remove all sticky events.
                    EventBus.getDefault().removeAllStickyEvents();

                    TokenAttributesManager.ClearTokenAttributesAndLogOut_Activity(context, EmployeeMainActivity.this);
                }

                @Override
                public void onError(JSONObject result) {


                    AppBadgeManager.ResetBadgeNumber(context);
                    //Remove all sticky events.
                    EventBus.getDefault().removeAllStickyEvents();

                    TokenAttributesManager.ClearTokenAttributesAndLogOut_Activity(context, EmployeeMainActivity.this);

                }
            }, context);
        } else if (id == R.id.action_share) {
            IntentManager.shareApplication(context, getResources().getString(R.string.app_share_message_erp));
        }


        // Every branch, handled or not, falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(EmployeeMainActivity.this);
        // With setCancelable(false) only the buttons dismiss the dialog; No has a null listener,
        // so it just closes it.
        dialog.setMessage(getResources().getString(R.string.confirm_exit)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The activity is finished and its task is then moved to the back.
                        EmployeeMainActivity.this.finish();
                        EmployeeMainActivity.this.moveTaskToBack(true);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null).show();
    }

    public void getUserNotificationsUnreadCount() {
        Uri baseUrl = Uri.parse(this.UserNotificationsUnreadCountUrl);
        Uri.Builder uriBuilder = baseUrl.buildUpon();

        HashMap<String, String> requestData = new HashMap<>();
        // Asks only for non-archived notifications; requestData stays empty, so the POST carries
        // no fields.
        uriBuilder.appendQueryParameter("type", "not-archived");
        String url = uriBuilder.build().toString();

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {
                // A response without UnreadCount sets the badge to 0.
                tabNotifications.badgeCount = result.optInt("UnreadCount", 0);
                tabsManager.setTabViewById(tabNotifications.id, tabNotifications);
            }

            @Override
            public void onStatusFail(JSONObject result) {

            }
        }, Request.Method.POST, url, requestData, EmployeeMainActivity.this, false, clRootLayout);
    }
    //endregion

    @Override
    public void onTeacherClassesPickerFinishedEditDialog(int position, TeacherClass teacherclass, String Control) {

    }
}
