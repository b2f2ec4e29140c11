/*
 * Shows a list of websites, each with a name, number and URL, fetched as JSON when the screen
 * opens. onCreate titles the action bar from the "title" extra, attaches the adapter to the empty
 * list and calls loadFiles. loadFiles shows a spinner dialog and requests the file through
 * Network. On success it appends one CovidWeb per entry of result.Websites, then refreshes the
 * adapter.
 */
package com.pelbeza.onesutherland.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.CowidWebsiteAdapter;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CovidWebsites extends BaseActivity {
    RecyclerView recyclerView;
    CowidWebsiteAdapter adapter;
    /**
     * Handed to the adapter in onCreate and later filled in place by loadFiles.
     */
    ArrayList<CowidWebsiteAdapter.CovidWeb> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_covid_website);


        String title;
        try
        {
            Bundle bundle = getIntent().getExtras();
            title = bundle.getString("title");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        recyclerView = findViewById(R.id.recyclerView);
        list = new ArrayList<>();
        adapter = new CowidWebsiteAdapter(this, list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Declares that adapter changes do not alter the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        loadFiles();
    }

    /**
     * Home finishes the activity, then still returns the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadFiles() {

        // Cancelable, so the user can close it while the request is still running.
        final ProgressDialog progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Please wait...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        Network.getStringRequest(this, "https://files.example/app/hse/covid_websites.txt", new INetwork() {
            @Override
            public void success(Object response) {
                try {
                    // Dismissed before parsing so that a parse error still closes the dialog.
                    progressBar.dismiss();
                    Log.d("response", response.toString());
                    // Parses response.toString(), so the response is taken as text whatever its
                    // type.
                    JSONObject object = new JSONObject(response.toString());

                    // With any other status nothing is added, no toast is shown and the list stays
                    // empty.
                    if (object.getString("statusCode").equalsIgnoreCase("1")) {
                        JSONArray data = object.getJSONObject("result").getJSONArray("Websites");
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject obj = data.getJSONObject(i);
                            CowidWebsiteAdapter.CovidWeb website = new CowidWebsiteAdapter.CovidWeb();
                            // optString gives an empty string for a missing key, so an entry
                            // lacking a field is still listed.
                            website.name = obj.optString("name");
                            website.number = obj.optString("number");
                            website.url = obj.optString("url");
                            list.add(website);
                        }
                    }
                    // Reached only if parsing finished. After an exception, entries already
                    // appended stay in the list and are shown with the failure toast.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }

            @Override
            public void fail(String message) {
                // Only the dialog is closed; no message is shown and the list stays as it was.
                progressBar.dismiss();
            }
        });
    }
}
