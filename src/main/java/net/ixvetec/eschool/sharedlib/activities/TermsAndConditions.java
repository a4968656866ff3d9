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

/**
 * Fetches the terms and conditions URL for a software ID (extra "Software_ID") from the server,
 * then shows that page in a WebView. Same flow as PrivacyPolicy.
 */
public class TermsAndConditions extends AppCompatActivity {

    private CoordinatorLayout clRootLayout;
    private Context context;
    private String GetTermsAndConditionsUrl = Api.eschool_schoolWebsiteApi.GetSoftwareTermsAndConditionsUrl;
    private int currentSoftwareId;
    private ProgressBar progressBar;

    private WebView myWebView;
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

        setContentView(R.layout.activity_terms_and_conditions);

        Toolbar toolbar = findViewById(R.id.toolbar);

        clRootLayout = findViewById(R.id.terms_and_conditions_root_layout);

        progressBar = (ProgressBar)findViewById(R.id.terms_and_conditions_activity_progress);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.terms_and_conditions_title));

        myWebView = (WebView) findViewById(R.id.terms_and_conditions_web_view);
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.setWebViewClient(new MyBrowser());
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        loadTermsAndConditionsPage();
    }

    /**
     * Get the terms and conditions url and load it on the webview
     */
    public void loadTermsAndConditionsPage(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("softwareId", String.format("%s",currentSoftwareId));

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject json) {

                myWebView.loadUrl(json.optString("URL"));
            }

            @Override
            public void onStatusFail(JSONObject json) {
                progressBar.setVisibility(View.GONE);

                switch (json.optInt("Status",-1)){
                    case -1:{
                        Alerts.ErrorLoadingData(context,clRootLayout);
                        break;
                    }
                }
            }
        }, Request.Method.POST,GetTermsAndConditionsUrl, params, this,false,clRootLayout);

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

            if(loadingFinished == false)
            {
                redirect = true;
            }

            loadingFinished = false;
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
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
