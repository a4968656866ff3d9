/*
 * onCreate reads the partner's userId, shows a placeholder photo and starts two independent
 * requests. GetUserProfile fills the name, subtitles, photo and title, and
 * InstantMessagingHelper.GetUserStatus fills the status line. Each callback writes only its own
 * views, so the two can finish in either order. The locale comes from LocaleHelper, and the badge
 * count is refreshed on start and stop.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.IMStatus;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.InstantMessagingHelper;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

/**
 * Profile card of a chat partner (extra "userId"): photo, name and two subtitle lines from
 * GetUserProfileForIm, plus the online / last-seen status.
 */
public class UserInstantMessageProfileActivity extends AppCompatActivity {

    private Context context;
    private CoordinatorLayout clRootLayout;
    private ImageView ivPhoto;
    private TextView tvName, tvSubtitle1, tvSubtitle2, tvStatus;
    /**
     * Defaults to 0 when the extra is missing, and is used by both the profile and the status
     * requests.
     */
    private int userId;

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on both start and stop.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is the one LocaleHelper.onAttach returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps the base context's configuration but restores the override's uiMode.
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
        setContentView(R.layout.activity_user_instant_message_profile);

        userId = getIntent().getIntExtra("userId", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        clRootLayout = findViewById(R.id.root_layout);
        ivPhoto = findViewById(R.id.profile_photo);
        tvName = findViewById(R.id.profile_name);
        tvSubtitle1 = findViewById(R.id.profile_subtitle_1);
        tvSubtitle2 = findViewById(R.id.profile_subtitle_2);
        tvStatus = findViewById(R.id.profile_status);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Left blank until the profile response supplies the display name.
        getSupportActionBar().setTitle("");
        // The default account icon stays until the profile response sets the real picture.
        ivPhoto.setImageResource(R.drawable.ic_account_circle_accent_36dp);

        GetUserProfile();
        InstantMessagingHelper.GetUserStatus(new InstantMessagingHelper.UserStatusCallback() {
            @Override
            public void onUserStatus(IMStatus userStatus) {
                // The status text comes from IMStatus, formatted with this activity's context.
                tvStatus.setText(userStatus.getStatusText(context));
            }
        }, userId, context);
    }

    public void GetUserProfile() {
        // The ERP flag chooses which of the two school website APIs serves the profile.
        String url = TokenAttributes.isErp(context) ?
                Api.erp_schoolWebsiteApi.GetUserProfileForIm :
                Api.eschool_schoolWebsiteApi.GetUserProfileForIm;

        Map<String, String> params = new HashMap<>();
        params.put("userId", String.format("%s", userId));
        params.put("lang", Locale.getDefault().getLanguage());

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                JSONObject profile = response.optJSONObject("UserProfile");
                // optString returns an empty string for a missing key, so absent fields show as
                // blank text. The display name fills both the card and the toolbar title.
                tvName.setText(profile.optString("User_Display_Name"));
                getSupportActionBar().setTitle(profile.optString("User_Display_Name"));
                tvSubtitle1.setText(profile.optString("User_Subtitle_1"));
                tvSubtitle2.setText(profile.optString("User_Subtitle_2"));
                // The thumbnail type and value are handed to PicManipulationUtility, which draws
                // the photo into ivPhoto.
                PicManipulationUtility.SetGenericPictureFromThumbnailType(ivPhoto, profile.optString("Thumbnail_Type"), profile.optString("Thumbnail"));
            }

            @Override
            public void onStatusFail(JSONObject response) {
                // A failed profile load shows the error, and the placeholder photo and blank name
                // remain.
                Alerts.ErrorLoadingData(context, clRootLayout);
            }
        }, Request.Method.POST, url, params, context, false, clRootLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
