/*
 * Screen for contacting one parent: it reads the parent's id, name and email, the caller and a
 * class id from the launching intent, shows them in the toolbar header, and sets up tabbed pages.
 * onCreate builds the tab objects, and only when the caller is "teacher" does it add the IM tab
 * and create the pager adapter and TabsManager. Between onStart and onStop it listens on EventBus
 * for SignalR connection changes, which redraw the presence icon, and for IM status changes of
 * this parent, which update the subtitle. GetUserStatus fetches the first status by POST, and file
 * chooser picks are rebroadcast as events.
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

import androidx.annotation.NonNull;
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
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.ContactParentPagerAdapter;
import net.ixvetec.eschool.sharedlib.events.EventNotificationUpdateInstantMessageCount;
import net.ixvetec.eschool.sharedlib.events.EventPassSelectedFile;
import net.ixvetec.eschool.sharedlib.events.EventSignalRConnectionStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventSignalRInstantMessageUserStatusChanged;
import net.ixvetec.eschool.sharedlib.models.IMStatus;
import net.ixvetec.eschool.sharedlib.models.Parent;
import net.ixvetec.eschool.sharedlib.models.SignalRStatus;
import net.ixvetec.eschool.sharedlib.models.UI.Tab;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.CustomViewPager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.TabsManager;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ContactParentActivity extends AppCompatActivity implements FileChooserDialog.FileCallback {

    private String emailTitle;
    private ImageView ivUserPhoto;
    private TextView tvUserName;
    private Toolbar toolbar;
    private TextView tvUserSubtitle;
    private Context context;
    private ContactParentPagerAdapter mContactParentPagerAdapter;
    private List<Tab> tabs;
    private Menu menu;
    private CoordinatorLayout clRootLayout;
    private Tab tabEmailParent;
    private Tab tabImParent;
    private TabsManager tabsManager;
    private CustomViewPager mViewPager;
    private TabLayout tabLayout;
    private Parent parent;
    private String caller;
    private int teacherClassId;
    private SignalRStatus signalRStatus;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper so resources resolve in the app's chosen
        // locale from the first lookup.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {

        // Replaces the incoming override with the base context's configuration, which carries the
        // locale from attachBaseContext, but keeps the override's uiMode so the night-mode setting
        // survives. A null override is passed on unchanged.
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
        // Paired with the unregister in onStop, so the subscriber methods below only receive
        // events while the screen is started.
        EventBus.getDefault().register(this);
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        Util.hideKeyboard(context, getCurrentFocus());
        // On leaving, posts an IM count update with a false flag, then recomputes the app badge.
        EventBus.getDefault().post(new EventNotificationUpdateInstantMessageCount(false));
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRConnectionStatusChanged event) {
        // menu stays null until onCreateOptionsMenu runs. Invalidating the menu triggers
        // onPrepareOptionsMenu, which reads this status to choose the icon.
        signalRStatus = event.getObject();
        if(menu != null) supportInvalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRInstantMessageUserStatusChanged instantMessageUserStatusChanged) {
        IMStatus imStatus = instantMessageUserStatusChanged.getObject();
        // Only events for the parent from the intent update the subtitle; status changes of other
        // users are ignored.
        if(imStatus.userId == parent.PK_Parent_ID){
            tvUserSubtitle.setText(imStatus.getStatusText(context));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        CrashReporting.LogActivity(this);
        setContentView(R.layout.activity_contact_parent);

        toolbar = findViewById(R.id.toolbar);
        ivUserPhoto = findViewById(R.id.parent_photo);
        tvUserName = findViewById(R.id.tv_parent_name);
        tvUserSubtitle = findViewById(R.id.tv_parent_subject);
        clRootLayout = findViewById(R.id.contact_parent_root_layout);
        mViewPager = findViewById(R.id.container);
        tabLayout = findViewById(R.id.sliding_tabs);
        LinearLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts as NotConnected, so the presence icon shows invisible until the first connection
        // event arrives.
        signalRStatus = new SignalRStatus();
        signalRStatus.connectionStatus = SignalRStatus.connectionStatuses.NotConnected;

        parent = new Parent();
        caller = getIntent().getStringExtra("caller");
        parent.Email = getIntent().getStringExtra("Parent_Email");
        // Defaults to 0 when the extra is missing. This id is used for the status request, status
        // event matching and the profile screen.
        parent.PK_Parent_ID = getIntent().getIntExtra("PK_Parent_ID", 0);
        parent.Parent_Name = getIntent().getStringExtra("Parent_Name");
        emailTitle = getIntent().getStringExtra("Email_Title");
        teacherClassId = getIntent().getIntExtra("FK_Teacher_Class_ID", 0);

        //behavor for no photos using default asset
        tvUserName.setText(parent.Parent_Name);
        tvUserSubtitle.setText(parent.Email);
        ivUserPhoto.setImageResource(R.drawable.ic_account_circle_accent_36dp);

        createTabs();

        // Only the teacher path adds a tab and builds the adapter. On any other caller the tab
        // list stays empty and the pager gets no adapter.
        if(caller.equals("teacher")) {
            tabs.add(tabImParent);
            setAdapter();
        }

        // With exactly one tab, as on the teacher path, the tab strip is hidden because there is
        // nothing to switch between.
        if(tabs.size() == 1){
            tabLayout.setVisibility(View.GONE);
        }

        toolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header opens the IM profile for this parent's id.
                Intent intent = new Intent(context, UserInstantMessageProfileActivity.class);
                intent.putExtra("userId", parent.PK_Parent_ID);
                startActivity(intent);
            }
        });

        // Fetches the current status so the subtitle, first set to the email above, is replaced by
        // status text when the response arrives.
        GetUserStatus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_contact_parent, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The icon is changed only if the item exists in the inflated menu. Connected shows the
        // online drawable; every other status shows invisible.
        if(menu.findItem(R.id.action_presence) != null){
            menu.findItem(R.id.action_presence)
                    .setIcon((signalRStatus.connectionStatus == SignalRStatus.connectionStatuses.Connected) ?
                            android.R.drawable.presence_online :
                            android.R.drawable.presence_invisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void GetUserStatus(){
        // Chooses the ERP or eschool endpoint from the token attributes. The user id travels as a
        // POST parameter, not in the URL.
        Uri.Builder urlBuilder = Uri.parse((TokenAttributes.isErp(context)) ? Api.erp_schoolWebsiteApi.GetUserStatusForIM : Api.eschool_schoolWebsiteApi.GetUserStatusForIM).buildUpon();
        Map<String, String> parameters = new HashMap<>();
        // Formats the int id as a decimal string, for example 42 becomes "42".
        parameters.put("userId", String.format("%s", parent.PK_Parent_ID));
        String url = urlBuilder.build().toString();
        VolleyRequest.VolleyCallback volleyCallback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response){
                IMStatus imStatus = new IMStatus(response);
                tvUserSubtitle.setText(imStatus.getStatusText(context));
            }

            @Override
            public void onStatusFail(JSONObject response){}
        };
        VolleyRequest.getJsonResponse(volleyCallback, Request.Method.POST, url, parameters, context, false, clRootLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Hides the soft keyboard before leaving so it is not left open over the previous
                // screen.
                Util.hideKeyboard(context, getCurrentFocus());
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createTabs(){
        tabs = new ArrayList<>();
        // Both tab objects are built here, but none is put in tabs. onCreate decides which ones
        // join the list.
        tabEmailParent = new Tab("email_parent", context.getResources().getString(R.string.email), "fa fa-envelope", 0);
        tabImParent = new Tab("im_parent", context.getResources().getString(R.string.im), "fa fa-comments-o", 0);
    }

    private void setAdapter(){
        // The adapter receives the same tabs list, so this must run after tabs are added.
        mContactParentPagerAdapter = new ContactParentPagerAdapter(getSupportFragmentManager(), context, parent, teacherClassId, tabs, emailTitle);
        initTabs();
    }

    private void initTabs(){

        // Set up the ViewPager with the section adapter.
        mViewPager.setAdapter(mContactParentPagerAdapter);
        // Paging is switched off on the custom pager. Up to four pages on each side of the current
        // one are kept alive, so their fragments hold their state.
        mViewPager.setPagingEnabled(false);
        mViewPager.setOffscreenPageLimit(4);

        // Creates the tab strip entries from the adapter. This must happen before
        // TabsManager.init, which works on those tabs.
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Redraws every tab view by id on each page selection. This assumes tabs and the
                // tab layout have the same order and length, since index i is used for both.
                // tabsManager is assigned below, after the listener is attached, and the listener
                // only runs on later page changes.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    tabsManager.setTabViewById(tabs.get(i).id, tabs.get(i));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabsManager = new TabsManager(context, tabLayout, tabs);
        tabsManager.init();
    }

    @Override
    public void onFileSelection(@NonNull FileChooserDialog dialog, @NonNull File file) {
        // Rebroadcasts the chosen file on EventBus so any started subscriber, such as a page in
        // this activity, can use it.
        EventBus.getDefault().post(new EventPassSelectedFile(file));
    }

    @Override
    public void onFileChooserDismissed(@NonNull FileChooserDialog dialog) {
    }
}
