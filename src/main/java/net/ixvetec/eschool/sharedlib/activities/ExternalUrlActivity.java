/*
 * Shows a web page in a WebView, taking the URL and title from intent extras and appending the
 * user's token and current language as query parameters. The custom WebViewClient keeps all
 * navigation inside the view and uses two flags so the progress bar stays up through redirects,
 * hiding only when a page finishes with no redirect pending. Downloads started in the page are
 * passed to DownloadUtil. A receiver registered in onCreate and unregistered in onDestroy shows an
 * alert on every download-complete broadcast. The refresh menu item reloads the full URL with its
 * parameters.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.Locale;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.DownloadUtil;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

public class ExternalUrlActivity extends AppCompatActivity {

    /**
     * True until a navigation starts; a new navigation arriving while this is false marks the load
     * as a redirect.
     */
    private boolean loadingFinished = true;
    private boolean redirect = false;
    private WebView myWebView;
    private Context context;
    private ProgressBar progressBar;
    private String urlAndParams = "";

    /**
     * Shows the downloaded alert, with no anchor view, for each download-complete broadcast it
     * receives.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Alerts.FileDownloaded(context, null);
        }

    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {

        if (overrideConfiguration != null)
        {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; context is this activity.
        context.unregisterReceiver(onDownloadComplete);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        CrashReporting.LogActivity(context);
        setContentView(R.layout.activity_external_url);
        progressBar = findViewById(R.id.external_url_activity_progress);
        CoordinatorLayout clRootLayout = findViewById(R.id.external_url_activity_root_layout);
        myWebView = findViewById(R.id.external_url_activity_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.setWebViewClient(new MyBrowser());
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                DownloadUtil.DownloadFileFromUrl(context, url);
            }

            public void onDownloadComplete() {

            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing title extra gives an empty title.
        getSupportActionBar().setTitle(getIntent().getExtras().getString("title", ""));
        String link = getIntent().getExtras().getString("url", "");

        // Uri.Builder encodes and appends the parameters. A link already carrying ?a=1 becomes
        // ?a=1&token=...&currentLanguage=fr when the device language is French.
        Uri.Builder builder = Uri.parse(link).buildUpon();
        builder.appendQueryParameter("token", TokenAttributes.getToken(context));
        builder.appendQueryParameter("currentLanguage", Locale.getDefault().getLanguage());
        // Kept so refresh reloads with the token and language, not just the bare link.
        urlAndParams = builder.build().toString();

        myWebView.loadUrl(urlAndParams);
    }

    private class MyBrowser extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A navigation arriving while the previous load is unfinished is treated as a
            // redirect, so the progress bar is not hidden by the earlier page's finish.
            if (!loadingFinished) {
                redirect = true;
            }

            loadingFinished = false;
            // Loads the URL in this view and returns true, so links stay in the WebView instead of
            // opening another app.
            view.loadUrl(url);
            return true;
        }

        /**
         * The request-based overload used from API 21, with the same redirect tracking.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (!loadingFinished) {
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
            //SHOW LOADING IF IT ISNT ALREADY VISIBLE
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Trace: while redirect is set, loadingFinished stays false, the else branch clears
            // redirect and the bar stays visible. The next finish with no redirect sets
            // loadingFinished and hides the bar.
            if (!redirect) {
                loadingFinished = true;
            }

            if (loadingFinished && !redirect) {
                //HIDE LOADING IT HAS FINISHED
                progressBar.setVisibility(View.GONE);
            } else {
                redirect = false;
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_external_url, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            // Loading about:blank first clears the current page before the saved URL is loaded
            // again.
            myWebView.loadUrl("about:blank");
            myWebView.loadUrl(urlAndParams);
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
