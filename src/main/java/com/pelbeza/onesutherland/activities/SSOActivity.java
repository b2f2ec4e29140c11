/*
 * Signs the user in through a web login page loaded in a WebView, then registers the device with
 * the backend and stores the user's profile. The page's script calls showToast on the "Android"
 * bridge with a JSON login result. That call is ignored unless the page that most recently started
 * loading has the same scheme, host and port as loginPageUrl; the WebViewClient records that page
 * in currentPageUrl. A status of "1" starts a Firebase Messaging token request, and callAPI then
 * posts device and user details. On a successful reply, the session is created, the profile fields
 * are saved through Utility, and DashboardActivity replaces the task. Cookies, cache, history and
 * form data are cleared before the page loads, so no earlier web session carries over.
 */
package com.pelbeza.onesutherland.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.SessionManager;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.Objects;

import org.json.JSONObject;

public class SSOActivity extends BaseActivity {
	WebView mWebview;
	private ProgressBar mProgressBar;
	String loginPageUrl;
	/**
	 * Written by onPageStarted and read by showToast on the bridge's background thread. volatile
	 * makes the latest URL visible across those threads.
	 */
	private volatile String currentPageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_viewer);

		try {
			ActionBar supportActionBar = getSupportActionBar();
			if (supportActionBar != null) {
				supportActionBar.setDisplayHomeAsUpEnabled(true);
			}
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.toString());
		}

		// Passing a null callback means no notification when removal completes.
		CookieManager.getInstance().removeAllCookies(null);
		// Also the reference origin for isLoginHostPage, so changing it changes which pages may
		// use the bridge.
		loginPageUrl = "https://transport.company.example/oneapp/authenticationsucess";
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Stretches the bar vertically five times.
		mProgressBar.setScaleY(5f);
		mWebview = (WebView) findViewById(R.id.webview);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.clearCache(true);
		mWebview.clearHistory();
		mWebview.clearFormData();
		mWebview.clearMatches();
		mWebview.getSettings().setAppCacheEnabled(true);
		mWebview.getSettings().setDomStorageEnabled(true);
		try {
			mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.toString());
		}
		// Cached resources are preferred even when stale; the cache was cleared above, so the
		// first load still comes from the network.
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.getSettings().setSupportZoom(true);
		mWebview.getSettings().setMixedContentMode(	WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		mWebview.getSettings().setAllowFileAccess(true);
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// Exposes JavaScriptInterface to page script as window.Android. Only methods annotated
		// with @JavascriptInterface can be called.
		mWebview.addJavascriptInterface(new JavaScriptInterface(this), "Android");

		// Set before loadUrl, so onPageStarted of the login page is recorded.
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});

		mWebview.loadUrl(loginPageUrl);

		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				mProgressBar.setProgress(progress);
				if (progress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setIndeterminate(false);
					mProgressBar.setProgress(progress);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inner, not static, so it can read currentPageUrl and call the activity's runOnUiThread.
	 */
	public class JavaScriptInterface {
		Context mContext;

		/**
		 * Instantiate the interface and set the context
		 */
		public JavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * Called from the page's script with the login result as JSON
		 */
		@JavascriptInterface
		public void showToast(String data) {
			// The path is not compared. A page on the same scheme, host and port but another path
			// passes, while a page on another host returns without doing anything.
			if (!isLoginHostPage(currentPageUrl)) {
				return;
			}
			// The bridge calls this on a background thread; toasts and the sign-in need the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Malformed JSON shows the exception text in a toast and logs it.
						JSONObject jsonObject = new JSONObject(data);
						navigateToMainActivity(jsonObject);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), e.toString(),
								Toast.LENGTH_SHORT).show();
						FirebaseCrashlytics.getInstance().log(e.toString());
					}
				}
			});
		}
	}

	/**
	 * Uri.getPort returns -1 when no port is written, so "host:443" and "host" count as different
	 * origins here. A null URL means no page has started loading.
	 */
	private boolean isLoginHostPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri expected = Uri.parse(loginPageUrl);
		return expected.getScheme() != null && expected.getScheme().equalsIgnoreCase(page.getScheme())
				&& expected.getHost() != null && expected.getHost().equalsIgnoreCase(page.getHost())
				&& expected.getPort() == page.getPort();
	}

	private void navigateToMainActivity(final JSONObject loginResult) {
		try {
			// A missing statusCode throws and is only logged, with nothing shown to the user.
			String statusCode = loginResult.getString("statusCode");
			if (statusCode.equals("1")) {
				// Getting the token is asynchronous. The listener of a Play services Task runs on
				// the main thread by default, so it can show toasts.
				FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
						} else {
							try {
								String token = Objects.requireNonNull(task.getResult());
								JSONObject details = loginResult.getJSONObject("result").getJSONObject("Details");
								callAPI(details, token);
							} catch (Exception ex) {
								FirebaseCrashlytics.getInstance().log(ex.toString());
							}

						}
					}
				});
			} else {
				Toast.makeText(getApplicationContext(),
						loginResult.getString("statusMessage"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.toString());
		}
	}

	private void callAPI(final JSONObject details, String cloudToken) {
		try {
			JSONObject jsonRequest = new JSONObject();
			// Every field except DeviceType and FirebaseID goes through IOUtils.encodeString.
			// getString throws if a detail is missing, so no request is sent in that case.
			jsonRequest.put("DeviceID", IOUtils.encodeString(IOUtils.getDeviceId(this)));
			jsonRequest.put("DeviceType", IOUtils.getDeviceType(this));
			jsonRequest.put("FirebaseID", cloudToken);
			jsonRequest.put("NTID", IOUtils.encodeString(details.getString("NTID")));
			jsonRequest.put("EMPID", IOUtils.encodeString(details.getString("EMPLID")));
			jsonRequest.put("Country", IOUtils.encodeString(details.getString("BusinessUnit")));
			jsonRequest.put("Facility", IOUtils.encodeString(details.getString("Facility")));
			jsonRequest.put("Program", IOUtils.encodeString(details.getString("Program")));
			jsonRequest.put("TypeOfUser", IOUtils.encodeString("SSO"));

			String url = "https://transport.company.example/oneapp/api/OneAppEncryptAPIController/LOAUpdateUsers";
			Network.postWithDialog(this, url, jsonRequest, new INetwork() {
				@Override
				public void success(Object object) {
					try {
						JSONObject jsonResponse = (JSONObject) object;
						String statusCode = jsonResponse.getString("statusCode");
						String statusMessage = jsonResponse.getString("statusMessage");
						if (statusCode.equalsIgnoreCase("1") || statusMessage.equalsIgnoreCase("statusMessage")) {
							new SessionManager(SSOActivity.this).createLoginSession();
							Utility.setEmpID(SSOActivity.this, details.optString("EMPLID"));
							Utility.setCountryName(SSOActivity.this, details.optString("Country"));
							Utility.setFacility(SSOActivity.this, details.optString("Facility"));
							// BusinessUnit is stored as the country code. SOSActivity checks
							// whether that code starts with "JAM" to decide how to normalise the
							// phone number.
							Utility.setCountryCode(SSOActivity.this, details.optString("BusinessUnit"));
							Utility.setProgram(SSOActivity.this, details.optString("Program"));
							Utility.setNTLogin(SSOActivity.this, details.optString("NTID"));
							Utility.setEmployeeType(SSOActivity.this, "sso_employee");
							// optString returns an empty string for missing keys. A missing first
							// or last name therefore still leaves a space in the stored name.
							Utility.setEmpName(SSOActivity.this, details.optString("FirstName") + " " + details.optString("LastName"));
							Utility.setPhoneNumber(SSOActivity.this, details.optString("Mobile"));
							Utility.setEmailID(SSOActivity.this, details.optString("Email"));

							Intent intent = new Intent(SSOActivity.this, DashboardActivity.class);
							// Clears the back stack, so pressing back from the dashboard does not
							// return to this login screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						} else {
							Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						FirebaseCrashlytics.getInstance().log(e.toString());
					}
				}

				@Override
				public void fail(String error) {

				}
			});
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.toString());
		}
	}

}
