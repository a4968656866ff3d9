/*
 * Shows the signed-in account's token attributes and user roles as two tabs. onCreate builds the
 * two Tab entries and starts getTokenAttributes, which posts to the ERP or eschool endpoint chosen
 * by TokenAttributes.isErp. On success the two returned arrays are stored, and setAdapter builds
 * the pager adapter and calls initTabs to wire the ViewPager, TabLayout and TabsManager. Until the
 * response arrives the pager has no adapter. On failure only an error alert is shown.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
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
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.AccountInfoPagerAdapter;
import net.ixvetec.eschool.sharedlib.models.UI.Tab;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.CustomViewPager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.TabsManager;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountInfoActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; the network callbacks and helpers use it.
     */
    private Context context;

    private CoordinatorLayout clRootLayout;
    private AccountInfoPagerAdapter mAccountInfoPagerAdapter;
    private CustomViewPager mViewPager;
    private TabLayout tabLayout;

    /**
     * List order is page order: user info first, then roles. The same list is handed to the pager
     * adapter and to TabsManager.
     */
    private List<Tab> tabs;
    private TabsManager tabsManager;

    /**
     * Both arrays stay null until the request succeeds, and optJSONArray also yields null when a
     * key is missing or is not an array.
     */
    private JSONArray userTokenAttributesJson;
    private JSONArray userRolesJson;

    private Tab tabUserRoles;
    private Tab tabUserInfo;

    @Override
    protected void onStart() {
        super.onStart();
        // The badge count is refreshed both here and in onStop, so it is current when the screen
        // appears and again when it leaves.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so resources resolve in the locale it applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only uiMode from the incoming override and copies the rest from the base context's
        // configuration, so the locale set in attachBaseContext is not replaced; a null override
        // is passed through unchanged.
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
        setContentView(R.layout.activity_account_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        clRootLayout = findViewById(R.id.account_info_root_layout);

        mViewPager = findViewById(R.id.container);
        tabLayout = findViewById(R.id.sliding_tabs);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // set activity title.
        getSupportActionBar().setTitle(getResources().getString(R.string.current_account_info));

        // createTabs must run first because it allocates the list and both Tab objects that the
        // next two lines add.
        createTabs();
        tabs.add(tabUserInfo);
        tabs.add(tabUserRoles);
        // if tabs count == 1, hide tabLayout.
        if (tabs.size() == 1)
            tabLayout.setVisibility(View.GONE);
        // The request is asynchronous, so the adapter and tab wiring happen later in its success
        // callback.
        getTokenAttributes();
    }

    private void createTabs() {
        tabs = new ArrayList<>();
        tabUserInfo = new Tab("user_info", context.getResources().getString(R.string.user_info), "fa fa-info-circle", 0);
        tabUserRoles = new Tab("user_roles", context.getResources().getString(R.string.user_roles), "fa fa-key", 0);
    }

    private void setAdapter() {
        // The adapter receives whatever the response held, including null arrays when a key was
        // absent.
        mAccountInfoPagerAdapter = new AccountInfoPagerAdapter(getSupportFragmentManager(), userTokenAttributesJson, userRolesJson, tabs);
        initTabs();
    }

    private void initTabs() {
        mViewPager.setAdapter(mAccountInfoPagerAdapter);
        mViewPager.setPagingEnabled(true);
        // A limit of 3 exceeds the two pages, so both pages are kept alive once created.
        mViewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every tab view is refreshed on each selection, not only the selected one;
                // indexing tabs by TabLayout position assumes both hold the same number of
                // entries.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    tabsManager.setTabViewById(tabs.get(i).id, tabs.get(i));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // tabsManager is dereferenced by the listener above, so it has to be assigned here before
        // any page change fires.
        tabsManager = new TabsManager(context, tabLayout, tabs);
        tabsManager.init();
    }

    public void getTokenAttributes() {
        String apiLink;
        if (TokenAttributes.isErp(context)) {
            apiLink = Api.erp_schoolWebsiteApi.GetTokenAttributes;
        } else {
            apiLink = Api.eschool_schoolWebsiteApi.GetTokenAttributes;
        }
        String methodUrl = apiLink;
        Uri.Builder builder = Uri.parse(methodUrl).buildUpon();
        Map<String, String> params = new HashMap<>();

        // asArray=1 travels in the query string, while the POST params map stays empty.
        builder.appendQueryParameter("asArray", "1");
        methodUrl = builder.build().toString();

        VolleyRequest.VolleyCallback callback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {
                userTokenAttributesJson = jsonObject.optJSONArray("TokenAttributes");
                userRolesJson = jsonObject.optJSONArray("User_Roles");
                setAdapter();
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {
                Alerts.ErrorLoadingData(context, clRootLayout);
            }
        };
        VolleyRequest.getJsonResponse(callback, Request.Method.POST, methodUrl, params, this, true, clRootLayout);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_account_information, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
