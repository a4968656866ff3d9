/*
 * Lists the user's active device tokens, lets the list be filtered by software, and lets the user
 * sign out devices other than this one. onCreate sets up the RecyclerView with UserTokenAdapter
 * and calls GetActiveUserTokens, which sends selectedSoftwareId (0 for all) and refills the
 * adapter. The filter button calls GetActiveUserSoftware; its dialog sets selectedSoftwareId and
 * the button label, then reloads the tokens. Tapping a row whose token is not the current one
 * opens an action dialog and a confirmation; ExpireUserToken then posts that token and reloads the
 * list on success. Each request picks the ERP or eschool endpoint via TokenAttributes.isErp.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.UserTokenAdapter;
import net.ixvetec.eschool.sharedlib.models.Software;
import net.ixvetec.eschool.sharedlib.models.UserToken;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

public class ActiveUserDevicesActivity extends AppCompatActivity {

    private Context context;
    private CoordinatorLayout clRootLayout;
    private UserTokenAdapter userTokenAdapter;
    private Button btnFilterBySoftwareId;
    private TextView tvRecordsCount;
    /**
     * Replaced by each GetActiveUserSoftware response. Because the dialog prepends an "all
     * devices" entry, dialog item i maps to element i - 1.
     */
    private List<Software> userSoftware;

    /**
     * 0 means no software filter. It is sent as the softwareId query parameter and reset in
     * onCreate.
     */
    private int selectedSoftwareId;

    @Override
    protected void onStart() {
        super.onStart();
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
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
        selectedSoftwareId = 0;
        setContentView(R.layout.activity_active_user_devices);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        final RecyclerView rvDevices = findViewById(R.id.rvUserDevices);
        btnFilterBySoftwareId = findViewById(R.id.btn_filter_by_software_id);
        clRootLayout = findViewById(R.id.root_layout);
        tvRecordsCount = findViewById(R.id.filter_records_loaded_text);
        // The click listener reads entries from this list by position, so it is final and
        // captured, as well as handed to the adapter.
        final List<UserToken> activeUserTokens = new ArrayList<>();
        userTokenAdapter = new UserTokenAdapter(activeUserTokens);
        // Stable ids require the adapter's getItemId to return a unique, unchanging id per token.
        userTokenAdapter.setHasStableIds(true);
        userTokenAdapter.setOnItemClickListener(new UserTokenAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                final UserToken selectedUserToken = activeUserTokens.get(position);
                // Rows holding this device's own token do nothing on tap. User_Token is
                // dereferenced here, so it must be non-null.
                if (!selectedUserToken.User_Token.equals(TokenAttributes.getToken(context))) {
                    List<String> actions = new ArrayList<>();
                    actions.add(getResources().getString(R.string.sign_out_device));
                    // The dialog has a single action, so any selection leads to the sign-out
                    // confirmation.
                    MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                            .title(R.string.user_token_actions_title)
                            .items(actions)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // The yes button is drawn in negative_color, and only a
                                    // positive answer expires the token.
                                    new MaterialDialog.Builder(context)
                                            .content(R.string.sign_out_device_confirmation)
                                            .positiveText(R.string.yes)
                                            .negativeText(android.R.string.no)
                                            .positiveColorRes(R.color.negative_color)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // Uses the token captured from the tapped row, not
                                                    // the inner dialog's position argument.
                                                    ExpireUserToken(selectedUserToken);
                                                }
                                            }).build().show();
                                }
                            })
                            .build();
                    materialDialog.show();
                }
            }
        });
        btnFilterBySoftwareId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetActiveUserSoftware();
            }
        });
        // The empty anonymous subclass behaves exactly like a plain LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
        };

        rvDevices.setLayoutManager(linearLayoutManager);
        // Since all list items being of same height, items size changes does not affect recyclerview layout changes.
        rvDevices.setHasFixedSize(true);

        rvDevices.setAdapter(userTokenAdapter);

        toolbar.setTitle(getResources().getString(R.string.my_devices));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The initial label matches selectedSoftwareId being 0.
        btnFilterBySoftwareId.setText(getResources().getString(R.string.all_devices));
        // First load, using the unfiltered softwareId of 0.
        GetActiveUserTokens();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_active_user_devices, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public void GetActiveUserTokens() {
        String apiLink;
        if (TokenAttributes.isErp(context)) {
            apiLink = Api.erp_schoolWebsiteApi.GetActiveUserTokens;
        } else {
            apiLink = Api.eschool_schoolWebsiteApi.GetActiveUserTokens;
        }
        String methodUrl = apiLink;
        Uri.Builder builder = Uri.parse(methodUrl).buildUpon();
        Map<String, String> params = new HashMap<>();

        // The device language code (for example "en") goes in the POST body, while softwareId goes
        // in the URL.
        params.put("lang", Locale.getDefault().getLanguage());
        // "%s" formats the int as plain text; for example, 5 becomes softwareId=5.
        builder.appendQueryParameter("softwareId", String.format("%s", selectedSoftwareId));

        methodUrl = builder.build().toString();
        VolleyRequest.VolleyCallback callback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {
                // clear followed by addAll replaces the rows instead of appending to them. The
                // count label shows RecordsCount, or 0 when that key is absent.
                userTokenAdapter.clear();
                userTokenAdapter.addAll(UserToken.fromJson(jsonObject.optJSONArray("UserTokens")));
                tvRecordsCount.setText(String.format("%s", jsonObject.optInt("RecordsCount")));
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {
                // A missing Status is read as 100, and the alert appears only when Status is
                // exactly -1; other failure statuses show nothing here.
                if (jsonObject.optInt("Status", 100) == -1) {
                    Alerts.ErrorLoadingData(context, clRootLayout);
                }
            }
        };
        VolleyRequest.getJsonResponse(callback, Request.Method.POST, methodUrl, params, this, true, clRootLayout);

    }

    public void GetActiveUserSoftware() {
        String apiLink;
        if (TokenAttributes.isErp(context)) {
            apiLink = Api.erp_schoolWebsiteApi.GetActiveUserSoftware;
        } else {
            apiLink = Api.eschool_schoolWebsiteApi.GetActiveUserSoftware;
        }
        String methodUrl = apiLink;
        Uri.Builder builder = Uri.parse(methodUrl).buildUpon();
        Map<String, String> params = new HashMap<>();

        params.put("lang", Locale.getDefault().getLanguage());

        methodUrl = builder.build().toString();
        VolleyRequest.VolleyCallback callback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {
                // Fetched fresh each time the filter button is pressed, so the dialog reflects the
                // current server list.
                userSoftware = Software.fromJson(jsonObject.optJSONArray("UserSoftwares"));
                List<String> softwareItems = new ArrayList();
                // "All devices" takes dialog position 0 and shifts every software entry by one.
                // For example, tapping position 2 selects userSoftware.get(1).
                softwareItems.add(getResources().getString(R.string.all_devices));
                for (final Software software : userSoftware) {
                    softwareItems.add(software.Software_Name);
                }
                new MaterialDialog.Builder(context)
                        .title(R.string.select_software)
                        .items(softwareItems)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                if (position == 0) {
                                    selectedSoftwareId = 0;
                                    btnFilterBySoftwareId.setText(getResources().getString(R.string.all_devices));
                                } else {
                                    selectedSoftwareId = userSoftware.get(position - 1).PK_Software_ID;
                                    btnFilterBySoftwareId.setText(userSoftware.get(position - 1).Software_Name);
                                }
                                // Reloads the tokens with the new filter, even when the same entry
                                // is chosen again.
                                GetActiveUserTokens();
                            }
                        })
                        .show();
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {
                if (jsonObject.optInt("Status", 100) == -1) {
                    Alerts.ErrorLoadingData(context, clRootLayout);
                }
            }
        };
        VolleyRequest.getJsonResponse(callback, Request.Method.POST, methodUrl, params, this, true, clRootLayout);
    }

    public void ExpireUserToken(final UserToken userToken) {
        String apiLink;
        if (TokenAttributes.isErp(context)) {
            apiLink = Api.erp_schoolWebsiteApi.ExpireUserToken;
        } else {
            apiLink = Api.eschool_schoolWebsiteApi.ExpireUserToken;
        }
        String methodUrl = apiLink;
        Uri.Builder builder = Uri.parse(methodUrl).buildUpon();
        Map<String, String> params = new HashMap<>();

        // Both values travel in the POST body; the builder is left untouched, so the URL is the
        // bare endpoint.
        params.put("token", userToken.User_Token);
        params.put("softwareId", String.format("%s", userToken.FK_Software_ID));

        methodUrl = builder.build().toString();
        VolleyRequest.VolleyCallback callback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {
                Alerts.SuccessDeviceDeactivation(context, clRootLayout);
                // Reloads with the current filter, so the list matches the server after the token
                // expires.
                GetActiveUserTokens();
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {
                // Follows the same rule as the other failures: only Status -1 triggers the
                // deactivation error alert.
                if (jsonObject.optInt("Status", 100) == -1) {
                    Alerts.ErrorDeviceDeactivation(context, clRootLayout);
                }
            }
        };
        VolleyRequest.getJsonResponse(callback, Request.Method.POST, methodUrl, params, this, true, clRootLayout);
    }
}
