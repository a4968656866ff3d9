/*
 * Shows a privacy policy page in a WebView for the software ID passed in the intent. onCreate sets
 * up the toolbar and a WebView whose client is MyBrowser. loadPrivacyPolicyPage then posts the
 * language and software ID to an API and loads the URL from the response. MyBrowser keeps
 * navigation inside the WebView and uses the loadingFinished and redirect flags so the progress
 * bar is hidden only when a load ends with no redirect pending. GetPrivacyPolicyUrl and titleId
 * are protected fields read in onCreate and loadPrivacyPolicyPage, so a subclass can replace the
 * endpoint and title.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

public class PrivacyPolicy extends AppCompatActivity {

    private CoordinatorLayout clRootLayout;
    private Context context;
    protected String GetPrivacyPolicyUrl = Api.eschool_schoolWebsiteApi.GetSoftwarePrivacyPolicyUrl;
    protected int titleId = R.string.privacy_policy;
    /**
     * Read from the Software_ID extra, defaulting to 0 when it is absent.
     */
    private int currentSoftwareId;
    private ProgressBar progressBar;

    private WebView myWebView;
    /**
     * True while no page load is in progress. Together with redirect, it tells whether a finish
     * callback belongs to the final page or to an intermediate redirect.
     */
    private boolean loadingFinished = true;
    private boolean redirect = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if(overrideConfiguration != null)
        {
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

        Intent i = getIntent();
        currentSoftwareId = i.getIntExtra("Software_ID",0);

        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = findViewById(R.id.toolbar);

        clRootLayout = findViewById(R.id.privacy_policy_root_layout);

        progressBar = findViewById(R.id.privacy_policy_activity_progress);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(titleId));

        myWebView = findViewById(R.id.privacy_policy_web_view);
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.setWebViewClient(new MyBrowser());
        // A wide viewport combined with overview mode makes the WebView first show the page zoomed
        // out to fit the screen width.
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        loadPrivacyPolicyPage();
    }

    /**
     * Get the privacy policy url and load it on the webview
     */
    public void loadPrivacyPolicyPage(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("softwareId", String.format("%s",currentSoftwareId));

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject json) {

                // The progress bar stays visible here. MyBrowser hides it once the returned page
                // finishes loading.
                myWebView.loadUrl(json.optString("URL"));
            }

            @Override
            public void onStatusFail(JSONObject json) {
                progressBar.setVisibility(View.GONE);

                // Here a missing Status defaults to -1, so failures without any status also show
                // the alert, unlike the marks screen where the default is 100.
                switch (json.optInt("Status",-1)){
                    case -1:{
                        Alerts.ErrorLoadingData(context,clRootLayout);
                        break;
                    }
                }
            }
        }, Request.Method.POST,GetPrivacyPolicyUrl, params, this,false,clRootLayout);

        // The bar is shown after the request is started. It is hidden by onStatusFail or by
        // MyBrowser's onPageFinished.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A new URL arriving while a load is still unfinished counts as a redirect, so the
            // next onPageFinished keeps the progress bar showing.
            if(loadingFinished == false)
            {
                redirect = true;
            }

            loadingFinished = false;
            // Loading the URL in this view and returning true keeps links inside the WebView
            // instead of passing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same flag handling for the WebResourceRequest overload of the callback.
            if(loadingFinished == false)
            {
                redirect = true;
            }

            loadingFinished = false;
            myWebView.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingFinished = false;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Example: page A starts (loadingFinished false), then redirects to B (redirect true).
            // A's finish only clears redirect and leaves the bar visible. B's finish then sets
            // loadingFinished true and hides the bar.
            if(redirect == false) {
                loadingFinished = true;
            }

            if(loadingFinished && !redirect)
            {
                progressBar.setVisibility(View.GONE);
            }
            else {
                redirect = false;
            }
        }
    }
}
