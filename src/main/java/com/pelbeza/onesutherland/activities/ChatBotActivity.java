/*
 * Shows the web page named by the "document_url" extra in a WebView, keeps every navigation inside
 * it, and covers loads with a progress dialog the user cannot cancel. The WebViewClient counts
 * page starts and finishes to decide when the dialog can close, and reports network and SSL errors
 * as toasts.
 */
package com.pelbeza.onesutherland.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;

public class ChatBotActivity extends BaseActivity {

    WebView mWebview;
    ProgressDialog progDailog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_viewer);

        // getExtras() must not be null here: a launch without any extras throws before the screen
        // is built.
        String title = getIntent().getExtras().getString("title");
        final String url = getIntent().getExtras().getString("document_url");

        // Shown before any load starts and cannot be cancelled, so the user waits until
        // onPageFinished dismisses it.
        progDailog = ProgressDialog.show(this, "Loading","Please wait...", true);
        progDailog.setCancelable(false);
        progDailog.setCanceledOnTouchOutside(false);

        mWebview = findViewById(R.id.webview);
        mWebview.getSettings().setJavaScriptEnabled(true);

        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A wide viewport together with the zoom controls lets pages laid out for a desktop width
        // be zoomed out to fit the screen.
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setSupportZoom(true);

        mWebview.loadUrl("about:blank");
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebview.loadUrl(url);

        mWebview.setWebViewClient(new WebViewClient(){

            // 1 while a page load is in progress
            private int running = 0;
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Loading here and returning true keeps every navigation inside this WebView
                // rather than handing it to another app. The new load replaces one still running,
                // which may then never report its end.
                running = 1;
                view.loadUrl(urlNewString);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // max lifts a counter pushed to 0 or below by extra finish events back to 1, so
                // the next finish closes the dialog; for example, start gives 1, finish 0, a stray
                // finish -1, and the next start 1 again.
                running = Math.max(running, 1);
                try {
                    if (!progDailog.isShowing())
                        progDailog.show();
                }catch (Exception ex){
                    FirebaseCrashlytics.getInstance().log(ex.toString());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismisses only when the decrement lands exactly on 0: one start and one finish
                // go from 1 to 0 and close the dialog, while a second finish goes to -1 and does
                // nothing.
                if(--running == 0) {
                    try {
                        if (progDailog.isShowing())
                            progDailog.dismiss();
                    }catch (Exception ex){
                        FirebaseCrashlytics.getInstance().log(ex.toString());
                    }
                }
            }

            // Older error callback, used before API 23; shows the system's error description as a
            // toast.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Log.i("WEB_VIEW_TEST1", "error code:" + errorCode);
                Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
            }

            // Newer callback that also fires for failed subresources, so one page with several
            // failing assets can raise several toasts.
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                Log.i("WEB_VIEW_TEST2", "error code:" + error);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.i("WEB_VIEW_TEST3", "error code:" + errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handler cancels the load, so a page with a certificate problem is
                // not shown; the toast then shows the error.
                super.onReceivedSslError(view, handler, error);
                Log.i("WEB_VIEW_TEST4", "error code:" + error);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        mWebview.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The loading dialog may still show when the screen goes.
        progDailog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and the event is still passed on to super.
        if (item.getItemId() == android.R.id.home)
            this.finish();

        return super.onOptionsItemSelected(item);
    }
}
