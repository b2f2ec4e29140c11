/*
 * Shows guideline documents as a list grouped under section headers. onCreate sets the action bar
 * title from the "title" extra and attaches a GuidelinesAdapter to the list view, then calls
 * loadFiles. loadFiles fetches a JSON text file; for each document group it adds a header row and
 * then that group's active PDF entries, and makes one notifyDataSetChanged call at the end. The
 * spinner dialog is dismissed on both the success and the failure path.
 */
package com.pelbeza.onesutherland.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.GuidelinesAdapter;
import com.pelbeza.onesutherland.model.Security;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuidelinesActivity extends BaseActivity {


    ListView listView;

    GuidelinesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_documents);

        // If the intent has no extras, getExtras() returns null and the exception is only logged,
        // so the action bar keeps its default title and the Up arrow is not enabled.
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

        // In this layout the ListView carries the id recyclerView.
        listView = findViewById(R.id.recyclerView);
        adapter = new GuidelinesAdapter(this);
        listView.setAdapter(adapter);
        // Runs after the adapter is attached, because the network callback writes straight into
        // this adapter.
        loadFiles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadFiles() {

        final ProgressDialog progressBar = new ProgressDialog(this);
        // Cancelling only closes the dialog; nothing here stops the request, so the callback can
        // still fill the list afterwards.
        progressBar.setCancelable(true);
        progressBar.setMessage("Please wait...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();


        Network.getStringRequest(GuidelinesActivity.this, "https://transport.portal.example/portal/HSE/guidelines.txt", new INetwork() {
            @Override
            public void success(Object res) {

                try {
                    // Dismissed before parsing so the spinner closes even when the JSON below is
                    // malformed.
                    progressBar.dismiss();
                    Log.d("response", res.toString());
                    String res_str = (String) res;

                    JSONObject object = new JSONObject(res_str);

                    String statusCode = object.getString("statusCode");

                    // The status is compared as text. Any value other than "1" adds no rows, but
                    // the adapter is still notified below.
                    if (statusCode.equalsIgnoreCase("1")) {

                        JSONObject jsonObject = object.getJSONObject("result");

                        JSONArray array =  jsonObject.getJSONArray("Documents");

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object2 = (JSONObject) array.get(i);

                            String title = object2.getString("title");

                            // A header row reuses the Security model with only a title and empty
                            // strings for its other fields.
                            adapter.addSectionHeaderItem(new Security(title, "", ""));

                            JSONArray pdfArray = object2.getJSONArray("pdf");

                            for (int j = 0; j < pdfArray.length(); j++) {

                                JSONObject object3 = pdfArray.getJSONObject(j);
                                // optString gives "" when "Active" is absent, so an entry is kept
                                // only when the value is exactly "1". A missing FileName, Path or
                                // Image throws and stops the whole parse: rows added so far stay
                                // in the adapter, but notifyDataSetChanged is skipped.
                                if(object3.optString("Active").equals("1")) {
                                    Security security = new Security();
                                    security.name = object3.getString("FileName");
                                    security.pdfUrl = object3.getString("Path");
                                    security.icon = object3.getString("Image");
                                    adapter.addItem(security);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                catch (Exception e){
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }

            @Override
            public void fail(String res) {
                // On failure only the spinner is closed, and the list stays empty.
                progressBar.dismiss();

            }
        });
    }
}
