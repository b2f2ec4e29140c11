/*
 * Shows the signed-in employee's details and sends an SOS alert after a long press and an
 * on-screen countdown. onCreate fills in the profile text and starts a location lookup. When
 * stored data is missing, it also fetches the phone number and then the SOS location ID into
 * Utility's stored values. A long press on the SOS button blurs a snapshot of the screen, and one
 * second later starts the vibration and the ProgressHelper countdown. Its finished callback runs
 * callAPI, which reads the shown name and email back from the TextViews, builds a GET URL and
 * hands it to sendRequest, whose errors can offer a Reload of that same URL.
 */
package com.pelbeza.onesutherland.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.fabbutton.FabButton;
import com.pelbeza.onesutherland.fabbutton.ProgressHelper;
import com.pelbeza.onesutherland.model.MyLocation;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.permissionutils.PermissionsManager;
import com.pelbeza.onesutherland.permissionutils.PermissionsResultAction;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the long-click listener of the SOS button; onLongClick acts only when that
 * button is the view.
 */
public class SHAActivity extends BaseActivity implements View.OnLongClickListener {

    TextView empName, empID, emailID, sosBigTxt, location;
    ImageView sosImageView, dv_uploadedPic;
    LinearLayout sosBtn;
    EditText description;
    LinearLayout mainContainer;
    FrameLayout secondContainer;
    ProgressHelper helper;
    Vibrator vibrator;
    /**
     * Passed to Vibrator.vibrate in onLongClick. Per the Android API, the entries alternate wait
     * and vibrate durations in milliseconds, starting with a wait. The repeat index 8 loops back
     * to the ninth entry after the last one, so the vibration keeps running until cancel() is
     * called.
     */
    long[] pattern = {0, 100, 1000, 300, 200, 100, 500, 200, 100,
            0, 100, 1000, 300, 200, 100, 500, 200, 100,
            0, 100, 1000, 300, 200, 100};

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sha);

        // All setup below sits in one try. If a step throws, for example when the intent carries
        // no extras, the remaining setup, including the SOS listeners, is skipped and the error is
        // only logged to Crashlytics.
        try {
            Bundle bundle = getIntent().getExtras();
            String title = bundle.getString("title");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }

            mainContainer = findViewById(R.id.mainContainer);
            secondContainer = findViewById(R.id.secondContainer);
            dv_uploadedPic = findViewById(R.id.dv_uploadedPic);
            empName = findViewById(R.id.name);
            empID = findViewById(R.id.empID);
            emailID = findViewById(R.id.emailID);
            vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

            // Without a stored email, the address is formed from the NT login and the company
            // domain. callAPI later reads this shown value back for the EmailId parameter.
            String email = Utility.getEmailID(this);
            if (email == null || email.equalsIgnoreCase("")) {
                email = Utility.getNTLogin(this) + "@company.example";
            }

            // An empty name, or the literal text "null", falls back to the NT login. callAPI
            // strips the "Employee Name : " prefix again, so the prefix here and in callAPI must
            // stay identical.
            empName.setText("Employee Name : " + (Utility.getEmpName(this).equals("") || Utility.getEmpName(this).equalsIgnoreCase("null") ? Utility.getNTLogin(this) : Utility.getEmpName(this)));
            empID.setText("Employee ID : " + Utility.getEmpID(this));
            emailID.setText("Email ID : " + email);

            sosBigTxt = findViewById(R.id.sosBigTxt);
            description = findViewById(R.id.description);
            location = findViewById(R.id.locationName);
            sosImageView = findViewById(R.id.sosImageView);
            sosBtn = findViewById(R.id.sosBtn);
            // Only the long press starts the SOS flow; no click listener is set on this button.
            sosBtn.setOnLongClickListener(this);

            setLocation();

            // When the phone number is missing it is fetched first, and getMobileNumber then
            // continues to getSOSLocationID itself. The else branch covers a known phone with a
            // missing location ID. The location ID is looked up only for country codes starting
            // with "IND".
            if (Utility.getPhoneNumber(this).equalsIgnoreCase("")) {
                getMobileNumber();
            } else if (Utility.getSOSLocationID(this).equalsIgnoreCase("") && Utility.getCountryCode(SHAActivity.this).startsWith("IND")) {
                getSOSLocationID();
            }

            // SOS timer Initialization
            FabButton fabButton = findViewById(R.id.determinate);
            // ProgressHelper drives the countdown on the FabButton and reports back through these
            // three callbacks.
            helper = new ProgressHelper(fabButton, this, new ProgressHelper.SOSCall() {
                @SuppressLint("SetTextI18n")
                @Override
                public void progress(final int progress) {
                    // Turns progress into the seconds digit shown in the big text using integer
                    // division. For example, progress 35 gives (100 - 35) / 10 = 6, and progress
                    // 100 gives 0.
                    sosBigTxt.setText("" + (100 - progress) / 10);
                }

                @Override
                public void cancelled() {
                    // Stops the repeating vibration started in onLongClick; otherwise the pattern
                    // keeps looping from index 8.
                    vibrator.cancel();
                    Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
                    secondContainer.setVisibility(View.GONE);
                }

                @Override
                public void finished() {
                    // The alert is sent only from this callback; the cancelled callback does not
                    // call callAPI.
                    vibrator.cancel();
                    secondContainer.setVisibility(View.GONE);

                    // SOS API Call
                    callAPI();

                }
            });

            sosImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the cancel icon shown during the countdown asks the helper to cancel
                    // it.
                    helper.setCancelled();
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen, and the event still falls through to the
            // superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.sosBtn) {
            // set blur
            Bitmap bitmap = SOSActivity.getBitmapFromView(findViewById(R.id.mainContainer));
            Glide.with(this).load(bitmap).apply(RequestOptions.bitmapTransform(new BlurTransformation(22, 3))).into(dv_uploadedPic);

            // vibrate and show view after 1 sec
            Handler handler = new Handler(getMainLooper());
            // Posted on the main looper, so the view, vibration and helper calls below run on the
            // UI thread one second after the press.
            handler.postDelayed(new Runnable() {
                public void run() {
                    vibrator.vibrate(pattern, 8);
                    secondContainer.setVisibility(View.VISIBLE);
                    sosImageView.setVisibility(View.VISIBLE);
                    sosImageView.setImageResource(R.drawable.ic_baseline_cancel_24);
                    helper.startDeterminate();
                }
            }, 1000);
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    private void callAPI() {
        // Name parts come from the displayed text, not from stored data. The prefix is removed and
        // the rest is split on single spaces; the first word becomes the first name and the
        // remaining words form the last name. Text made only of spaces splits into no words, so
        // both parts stay empty.
        String[] name = empName.getText().toString().replace("Employee Name : ", "").split(" ");
        String fname, lname;
        if (name.length == 1) {
            fname = name[0];
            lname = "";
        } else if (name.length > 1) {
            fname = name[0];
            StringBuilder temp = new StringBuilder("");
            for (int i = 1; i < name.length; i++)
                temp.append(name[i]);
            lname = temp.toString();
        } else {
            fname = "";
            lname = "";
        }

        // The phone number is reduced to digits, e.g. "+91 98765-43210" becomes "9876543210". The
        // names, the email and the comment go through encodeParam.
        String url = "https://SHASOSAPI.company.example/api/sos/?" +
                "EmpId=" + Utility.getEmpID(this) +
                "&FirstName=" + encodeParam(fname) +
                "&LastName=" + encodeParam(lname) +
                "&Phone=" + Utility.getPhoneNumber(this).replaceAll("[^0-9]", "").replaceFirst("^91(?=[0-9]{9})", "") +
                "&Location=" + Utility.getSOSLocationID(this) +
                "&EmailId=" + encodeParam(emailID.getText().toString().replace("Email ID : ", "")) +
                "&Comments=" + encodeParam(description.getText().toString().trim()) +
                "&CreatedBy=" + Utility.getNTLogin(this);

        sendRequest(url);

    }

    // Free text typed by the user must not break the query string
    private static String encodeParam(String value) {
        try {
            // URLEncoder uses form encoding, so "need help" becomes "need+help" and "&" becomes
            // "%26", which keeps a comment from adding query parameters. Every Java platform must
            // support UTF-8, so the catch exists only because the exception is checked.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Each call builds its own dialog and sends on the app's one request queue. The Reload button
     * calls this method again with the same URL.
     */
    private void sendRequest(String url) {
        ProgressDialog progressBar = new ProgressDialog(this);
        // Cancelable, so Back hides the spinner while the request itself carries on.
        progressBar.setCancelable(true);
        progressBar.setMessage("Please wait...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On success the server's response text is shown as a toast, and the
                        // comment box is cleared for the next alert.
                        progressBar.dismiss();
                        description.setText("");
                        Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.dismiss();
                        // Network, server and timeout errors offer Reload. Authentication and
                        // parse errors show Ok, which closes the screen. Volley's
                        // NoConnectionError is a NetworkError, so it also gets Reload. Any other
                        // VolleyError keeps an empty message with Ok.
                        String msg = "";
                        String btn_txt = "Ok";
                        if (error instanceof NetworkError) {
                            msg = "Cannot connect to Internet...Please check your connection!";
                            btn_txt = "Reload";
                        } else if (error instanceof ServerError) {
                            msg = "The server could not be found. Please try again after some time!!";
                            btn_txt = "Reload";
                        } else if (error instanceof AuthFailureError) {
                            msg = "Authentication Failure!";
                        } else if (error instanceof ParseError) {
                            msg = "Parsing error! Please try again after some time!!";
                        } else if (error instanceof TimeoutError) {
                            msg = "Connection TimeOut! Please check your internet connection.";
                            btn_txt = "Reload";
                        }

                        // Skips the box while the activity is finishing, since a dialog needs a
                        // live window.
                        if (!isFinishing()) {
                            // btn_txt is reassigned above, so the listener captures this final
                            // copy instead.
                            String finalBtn_txt = btn_txt;
                            new AlertBox(SHAActivity.this)
                                    .setMessage("Oops!", msg)
                                    .setConfirmText(btn_txt)
                                    .setConfirmListener(new AlertBox.BoxInterface() {
                                        @Override
                                        public void clickListener(AlertBox box) {
                                            if (finalBtn_txt.equalsIgnoreCase("Reload")) {
                                                // Reload resends the identical URL through a fresh
                                                // dialog and request. This includes the comment text
                                                // captured when the countdown finished.
                                                sendRequest(url);
                                            } else {
                                                SHAActivity.this.finish();
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls getHeaders when it sends, so the AuthToken is rebuilt from the
                // current time on each send. The time is formatted to the minute in the device's
                // default locale and time zone before IOUtils.encrypt. If encryption throws, the
                // error is logged and the request goes out without the header.
                Map<String, String>  params = new HashMap<>();
                try {
                    params.put("AuthToken", IOUtils.encrypt("SmartHealthAssist_" + (new SimpleDateFormat("ddMMyyyyHHmm", Locale.getDefault()).format(new Date()))));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
                return params;
            }
        };
        // Allows 50,000 ms for the first attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Network.getQueue(this).add(stringRequest);
    }

    private void getMobileNumber() {
        // Posts the NT login to the mobile endpoint and stores the "mobile" field of the JSON
        // reply as the phone number.
        Network.postStringReqWithDialog(this, "https://passwordreset.company.example/api/mobile/", Utility.getNTLogin(this), new INetwork() {
            @Override
            public void success(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    Utility.setPhoneNumber(SHAActivity.this, jsonObject.getString("mobile"));

                    // The location lookup is chained here so it starts only after the phone
                    // request has answered.
                    if (Utility.getSOSLocationID(SHAActivity.this).equalsIgnoreCase("") && Utility.getCountryCode(SHAActivity.this).startsWith("IND")) {
                        getSOSLocationID();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The same check repeats here, so a reply without a readable "mobile" still
                    // continues to the lookup. A failed request does not, because fail is empty.
                    if (Utility.getSOSLocationID(SHAActivity.this).equalsIgnoreCase("") && Utility.getCountryCode(SHAActivity.this).startsWith("IND")) {
                        getSOSLocationID();
                    }
                }
            }

            @Override
            public void fail(String error) {
            }
        });
    }

    private void getSOSLocationID() {
        Network.getStringRequest(this, "https://transport.company.example/app/HSE/geo_location_code.txt", new INetwork() {
            @Override
            public void success(Object response) {
                try {
                    // Every entry is checked. Each one whose facility_name matches the stored
                    // facility, ignoring case, overwrites the stored location ID. With several
                    // matches the last one wins; with none, the stored value stays as it was.
                    JSONArray array = new JSONArray(response.toString());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj.getString("facility_name").equalsIgnoreCase(Utility.getFacility(SHAActivity.this))){
                            Utility.setSOSLocationID(SHAActivity.this, obj.getString("location_id"));
                        }
                    }

                } catch (Exception jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void fail(String error) {
            }
        });
    }

    private void setLocation() {
        // Asks for both fine and coarse location when needed. The outcome reaches the manager
        // through onRequestPermissionsResult below.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionsResultAction() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onGranted() {
                MyLocation myLocation = IOUtils.getCurrentLocation(SHAActivity.this);
                // Only the location name of the current location is shown.
                location.setText(myLocation.locationName);
            }

            @Override
            public void onDenied() {
                Toast.makeText(getApplicationContext(), "You must allow permission to get current address", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Passes each result on to PermissionsManager so the action given to it in setLocation
            // can receive the outcome. Errors while dispatching are logged, not rethrown.
            PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }
}
