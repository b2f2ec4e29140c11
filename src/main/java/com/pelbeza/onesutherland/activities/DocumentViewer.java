/*
 * Displays a web page or document in a WebView, loading the URL from the "document_url" extra and
 * using the "title" extra as the action bar title. The WebView is cleared and set up with
 * JavaScript, DOM storage and zoom, and file access is turned off; then the URL is loaded. Its
 * client keeps every followed link inside the same view. Its chrome client drives a progress bar
 * that disappears when loading reaches 100.
 */
package com.pelbeza.onesutherland.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;

public class DocumentViewer extends BaseActivity {
    String docuUrl;
    WebView mWebview;
    private ProgressBar mProgressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_viewer);

        String title;
        Bundle bundle = getIntent().getExtras();
        // Read outside the try below, so the extras bundle must be present here.
        title = bundle.getString("title");
        try
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        docuUrl = getIntent().getExtras().getString("document_url");

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Stretches the bar five times vertically, making it thicker on screen.
        mProgressBar.setScaleY(5f);

        mWebview = (WebView) findViewById(R.id.webview);

        mWebview.getSettings().setJavaScriptEnabled(true);
        // The cache has just been cleared, so LOAD_CACHE_ELSE_NETWORK below still fetches from the
        // network on this load and reuses cached copies after that.
        mWebview.clearCache(true);
        mWebview.clearHistory();
        mWebview.clearFormData();
        mWebview.clearMatches();
        mWebview.getSettings().setAppCacheEnabled (true);
        mWebview.getSettings().setDomStorageEnabled (true);
        try
        {
            // A failure here is only logged, and the rest of the setup goes on.
            mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        mWebview.getSettings().setCacheMode (WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // These three settings keep pages from reading local files through file URLs.
        mWebview.getSettings().setAllowFileAccess(false);
        mWebview.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mWebview.loadUrl(docuUrl);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("url loaded", url);
                // Each link is loaded in this same WebView, and returning true keeps the system
                // from handling the URL itself.
                mWebview.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                Log.d("test", url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Only a 404 of the page itself stops loading; a missing image, script or icon does
                // not. Other HTTP errors just reach the default handling.
                if (errorResponse.getStatusCode() == 404 && request.isForMainFrame()) {
                    view.stopLoading();
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });


        mWebview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                // progress runs from 0 to 100; the bar stays visible and determinate during a load
                // and hides once it reaches 100.
                mProgressBar.setProgress(progress);

                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);

                    mProgressBar.setIndeterminate(false);
                    // Here I set the progress.
                    mProgressBar.setProgress(progress);
                }
            }
        });
    }
    /**
     * Home finishes the activity, then falls through to the superclass call, whose result is
     * returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
