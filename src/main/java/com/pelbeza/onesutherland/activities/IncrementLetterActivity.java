/*
 * Lists the user's increment letters and opens a chosen letter as a PDF. getIncrementLetters
 * queries HCM document records by employee number, appends a Letter for each item to the list the
 * adapter shares, sorts the list by date and refreshes the view. getFileContentUrl reads an
 * attachment record, follows its FileContents link, and passes that link to getFileAsBinary.
 * getFileAsBinary downloads the raw bytes with an InputStreamVolleyRequest whose two callbacks are
 * this activity's onResponse and onErrorResponse. fileName and fileUrl are kept in fields so those
 * callbacks can name the file and retry the download.
 */
package com.pelbeza.onesutherland.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.IncrementLetterAdapter;
import com.pelbeza.onesutherland.model.Letter;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.InputStreamVolleyRequest;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncrementLetterActivity extends BaseActivity implements Response.Listener<byte[]>,
        Response.ErrorListener {

    private RecyclerView recyclerView;
    private IncrementLetterAdapter landingAdapter;
    /**
     * The same list instance is handed to the adapter, so rows appear by adding to it and then
     * notifying. Replacing this reference would cut the adapter off from the data.
     */
    ArrayList<Letter> list;
    /**
     * A new dialog is created for each download, and both Volley callbacks dismiss it.
     */
    ProgressDialog progressBar;
    int count;
    /**
     * Set by getFileContentUrl and read in onResponse to name the file passed to the viewer.
     */
    private String fileName = "";
    /**
     * Remembered so that the Reload button in onErrorResponse can repeat the same download.
     */
    private String fileUrl = "";
    InputStreamVolleyRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_increment_letter);

        try {
            String mTitle = getIntent().getExtras().getString("title");

            ActionBar m_actBar = getSupportActionBar();
            if (m_actBar != null) {
                m_actBar.setDisplayHomeAsUpEnabled(true);
                m_actBar.setTitle(mTitle);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        // Created before the adapter so both hold the same list.
        list = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        landingAdapter = new IncrementLetterAdapter(this, list);
        recyclerView.setAdapter(landingAdapter);
        getIncrementLetters();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getIncrementLetters() {
        // The query filters records to a PersonNumber equal to the stored employee ID, which is
        // wrapped in single quotes.
        Network.getStringIncrementRequest(this,
                "https://hcm.portal.example/hcmRestApi/resources/11.13.18.05/documentRecords?q=PersonNumber='"
                + Utility.getEmpID(this) + "'", new INetwork() {
            @Override
            public void success(Object res) {
                try {
                    String response = (String) res;
                    JSONObject jsonObject = new JSONObject(response);
                    // Without "items" the list stays empty, but it is still sorted and the view
                    // refreshed.
                    if (jsonObject.has("items")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Letter letter = new Letter();
                            JSONObject objects = jsonArray.getJSONObject(i);
                            letter.title = objects.optString("DocumentName");
                            // The stored date is the string that Utils returns, and the sort below
                            // compares that string.
                            letter.date = Utils.getDateForIncrementLetter(objects.optString("CreationDate"));
                            letter.recordID = objects.optString("DocumentsOfRecordId");
                            letter.empID = objects.optString("PersonNumber");
                            letter.empName = objects.optString("DisplayName");
                            if (objects.has("links")) {
                                JSONArray array = objects.getJSONArray("links");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object = array.getJSONObject(j);
                                    // If several links are named "attachments", the last one wins.
                                    // If there are none, url keeps the Letter's default value.
                                    if (object.optString("name").equalsIgnoreCase("attachments"))
                                        letter.url = object.optString("href");
                                }
                            }
                            list.add(letter);
                        }
                    }
                    try {
                        // compareTo orders the date strings by character, so the result is
                        // chronological only if the formatted dates sort that way as text. A null
                        // date throws, and the exception is logged. The list then stays in
                        // response order, and the refresh below still runs.
                        Collections.sort(list, new Comparator<Letter>() {

                            @Override
                            public int compare(Letter m1, Letter m2) {
                                return m1.date.compareTo(m2.date);
                            }
                        });
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                    // Refreshes after the sort so rows appear in their final order.
                    landingAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }

            @Override
            public void fail(String res) {

            }
        });
    }

    public void getFileContentUrl(String url, String fileName) {
        // Stored before the request so onResponse can label the PDF.
        this.fileName = fileName;
        Network.getStringIncrementRequest(this, url, new INetwork() {
            @Override
            public void success(Object res) {
                try {
                    String response = (String) res;
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("items")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        // Only the first record is used, even when the query returns several.
                        if (jsonArray.length() > 0) {
                            JSONObject objects = jsonArray.getJSONObject(0);
                            if (objects.has("links")) {
                                JSONArray array = objects.getJSONArray("links");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object = array.getJSONObject(j);
                                    if (object.optString("name").equalsIgnoreCase("FileContents")) {
                                        // Each link named FileContents starts its own download, so
                                        // several such links would start several downloads.
                                        getFileAsBinary(object.optString("href"));
                                    }
                                }
                            }
                        }
                    }
                    landingAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }

            @Override
            public void fail(String res) {

            }
        });
    }

    private void getFileAsBinary(String url) {
        // make a progress bar


        progressBar = new ProgressDialog(this);
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two Volley
        // callbacks dismisses it.
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setMessage("Please wait...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        fileUrl = url;
        // This activity receives both the byte response and the error through its Response
        // listener methods.
        request = new InputStreamVolleyRequest(com.android.volley.Request.Method.GET, url, this, this,
                null);
        // Downloads share the app's one request queue.
        RequestQueue mRequestQueue = Network.getQueue(this);
        // Each attempt gets a 50000 ms timeout, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    // Opens the downloaded PDF bytes in the viewer.
    @Override
    public void onResponse(byte[] response) {
        // Dismissed first, so the spinner closes whether or not the bytes are null.
        progressBar.dismiss();
        if (response != null) {
            try {
                Intent intent = new Intent(IncrementLetterActivity.this, com.pelbeza.onesutherland.activities.PDFViewer.class);
                // The viewer receives the raw bytes, the file name and a flag enabling its
                // download option. If the launch throws, the catch shows a toast instead.
                intent.putExtra("pdf_array", response);
                intent.putExtra("file_name", fileName);
                intent.putExtra("isDownloadOption", true);
                startActivity(intent);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unable to download file", Toast.LENGTH_SHORT).show();
                } catch (Exception es) {
                    Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                    Toast.makeText(getApplicationContext(), "Unable to download file", Toast.LENGTH_SHORT).show();
                    es.printStackTrace();
                }
            }
        }
    }


    // Shows an alert for the download error; retryable errors offer a reload.
    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.dismiss();
        Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE. ERROR:: " + error.getMessage());
        String str_alert;
        // The button defaults to Reload. Authentication, parse and unrecognised errors switch it
        // to Ok, which closes the screen.
        String str_btn_text = "Reload";
        if (error instanceof NetworkError) {
            str_alert = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ServerError) {
            str_alert = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            str_alert = "Authentication Failure!";
            str_btn_text = "Ok";
        } else if (error instanceof ParseError) {
            str_alert = "Parsing error! Please try again after some time!!";
            str_btn_text = "Ok";
        } else if (error instanceof TimeoutError) {
            str_alert = "Connection TimeOut! Please check your internet connection.";
        } else {
            // An unrecognised error type shows the alert with an empty message.
            str_alert = "";
            str_btn_text = "Ok";
        }
        // Skips the alert while the activity is finishing, since a dialog cannot be shown on a
        // window that is going away.
        if (!IncrementLetterActivity.this.isFinishing()) {
            // A final copy is needed because the anonymous listener reads it.
            final String finalStr_btn = str_btn_text;
            new AlertBox(this).setMessage("Oops!", str_alert).setConfirmText(str_btn_text).setConfirmListener(new AlertBox.BoxInterface() {
                @Override
                public void clickListener(AlertBox alertBox) {
                    // Reload repeats the download from the saved fileUrl with a fresh spinner. Ok
                    // finishes this activity, which also leaves the letter list.
                    if (finalStr_btn.equalsIgnoreCase("Reload")) {
                        getFileAsBinary(fileUrl);
                    } else {
                        finish();
                    }
                }
            }).show();
        }
    }

}
