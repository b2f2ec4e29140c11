/*
 * Shows a sectioned list of safety documents fetched as JSON from a remote text file. onCreate
 * takes the action bar title from the launching intent's "title" extra, attaches a
 * SecurityHSEAdapter to the ListView and then calls loadFiles. loadFiles shows a cancelable
 * spinner and issues a string request through Network. On success it turns each entry of
 * result.Documents into a header row followed by one row per PDF, then refreshes the list. Parse
 * errors are logged to Crashlytics rather than shown to the user.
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
import com.pelbeza.onesutherland.adapter.SecurityHSEAdapter;
import com.pelbeza.onesutherland.model.Security;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityAndHSE extends BaseActivity {

    ListView listView;
    SecurityHSEAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_documents);
        // If the intent has no extras bundle, the lookup throws and is caught, so the action bar
        // keeps its default title and no up arrow is enabled.
        try{
            String title = getIntent().getExtras().getString("title");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        listView = (ListView) findViewById(R.id.recyclerView);
        adapter = new SecurityHSEAdapter(this);
        listView.setAdapter(adapter);

        loadFiles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes this screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    private void loadFiles() {

        final ProgressDialog progressBar = new ProgressDialog(this);
        // Cancelling only hides the spinner; the request is not stopped, so a late response still
        // fills the list.
        progressBar.setCancelable(true);//you can cancel it by pressing back button
        progressBar.setMessage("Please wait...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
String url = "https://docs.corp.example/hse/Doc_Json1.txt";
        Network.getStringRequest(this, url, new INetwork() {
            @Override
            public void success(Object response) {

                try {
                    progressBar.dismiss();
                    Log.d("response", response.toString());
                    JSONObject jsonObject = new JSONObject((String) response);
                    // Rows are added only when statusCode reads as "1" (case-insensitive); any
                    // other status leaves the list empty, although it is still refreshed below.
                    if(jsonObject.getString("statusCode").equalsIgnoreCase("1")){
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray documents = result.getJSONArray("Documents");
                        for (int i = 0; i<documents.length(); i++){
                            JSONObject documentsobj = (JSONObject) documents.get(i);
                            // Each document group becomes a header row that carries only its
                            // title, with empty strings for the other two fields.
                            adapter.addSectionHeaderItem(new Security(documentsobj.getString("title"), "", ""));
                            JSONArray pdf = documentsobj.getJSONArray("pdf");
                            for (int j = 0; j<pdf.length(); j++){
                                JSONObject pdfobj = pdf.getJSONObject(j);
                                // Each PDF entry maps FileName, Path and Image onto the row's
                                // name, pdfUrl and icon fields.
                                Security one = new Security();
                                one.name = pdfobj.getString("FileName");
                                one.pdfUrl = pdfobj.getString("Path");
                                one.icon = pdfobj.getString("Image");
                                adapter.addItem(one);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }

            @Override
            public void fail(String error) {
                // A failed request only removes the spinner and leaves the list empty.
                progressBar.dismiss();
            }
        });
    }
}
