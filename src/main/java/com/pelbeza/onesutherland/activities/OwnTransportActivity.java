/*
 * Shows a text fetched from the server, with agree and disagree buttons whose state reflects the
 * user's saved answer. onCreate binds the views and calls callAPI. callAPI reads the "Agreed"
 * field and either enables both buttons or shows one disabled label. A button tap sends "Y" or "N"
 * through callSaveAPI. On success, that method calls callAPI again, so the buttons are redrawn
 * from the server's stored answer rather than set locally.
 */
package com.pelbeza.onesutherland.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.Utility;

import org.json.JSONObject;

public class OwnTransportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Package-private views, filled in onCreate and changed from the network callbacks.
     */
    TextView agreementText;
    Button disAgreed, agreed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_transport);
        try {
            String value = getIntent().getExtras().getString("title");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(value);
            }
            agreementText = findViewById(R.id.agreementText);
            // The "clear" view acts as the disagree button and "send" as the agree button; onClick
            // maps them to "N" and "Y".
            disAgreed = findViewById(R.id.clear);
            disAgreed.setOnClickListener(this);
            agreed = findViewById(R.id.send);
            agreed.setOnClickListener(this);
            callAPI();
        } catch (Exception exception) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(exception.toString());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the up arrow by finishing. Every item, this one included, is also passed to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the text and the saved answer for the current employee, then sets both buttons to
     * match.
     */
    private void callAPI() {
            try {

                String URL = "https://transport.company.example/portal/api/PortalAPI/SendContentToOwnTransport";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("EmployeeID", Utility.getEmpID(this));

                Network.postWithDialog(this, URL, jsonObject, new INetwork() {
                    @Override
                    public void success(Object data) {
                       try{
                        JSONObject jsonObject = (JSONObject) data;
                        String statusCode = jsonObject.getString("statusCode");
                        String statusMessage = jsonObject.getString("statusMessage");
                        // A status other than "1" shows the server's statusMessage instead of
                        // changing the screen.
                        if (statusCode.equalsIgnoreCase("1")) {

                            JSONObject result = jsonObject.getJSONObject("result");
                            String content = result.getString("Content");
                            agreementText.setText(content);
                            // Three answers are handled. An empty string leaves the choice open,
                            // so both buttons are enabled and styled. "Y" or "N" disables the
                            // agree button, relabels it AGREED or DISAGREED, and hides the
                            // disagree button. Any other value, or a missing field, leaves the
                            // buttons as they were; a missing field throws and is logged.
                            if(result.getString("Agreed").equals("")) {
                                agreed.setVisibility(View.VISIBLE);
                                agreed.setEnabled(true);
                                agreed.setBackground(ContextCompat.getDrawable(OwnTransportActivity.this, R.drawable.rounded_button));
                                agreed.setTextColor(ContextCompat.getColor(OwnTransportActivity.this, R.color.white));

                                disAgreed.setVisibility(View.VISIBLE);
                                disAgreed.setText("DISAGREE");
                                disAgreed.setEnabled(true);
                                disAgreed.setBackground(ContextCompat.getDrawable(OwnTransportActivity.this, R.drawable.rounded_cancel_button));
                                disAgreed.setTextColor(ContextCompat.getColor(OwnTransportActivity.this, R.color.white));
                            }else if(result.getString("Agreed").equals("Y")) {
                                agreed.setVisibility(View.VISIBLE);
                                agreed.setBackground(ContextCompat.getDrawable(OwnTransportActivity.this, R.drawable.rounded_disable_button));
                                agreed.setTextColor(ContextCompat.getColor(OwnTransportActivity.this, R.color.greyDark));
                                agreed.setEnabled(false);
                                agreed.setText("AGREED");

                                disAgreed.setVisibility(View.GONE);

                            } else if(result.getString("Agreed").equals("N")) {
                                agreed.setVisibility(View.VISIBLE);
                                agreed.setBackground(ContextCompat.getDrawable(OwnTransportActivity.this, R.drawable.rounded_disable_button));
                                agreed.setTextColor(ContextCompat.getColor(OwnTransportActivity.this, R.color.greyDark));
                                agreed.setEnabled(false);
                                agreed.setText("DISAGREED");
                                disAgreed.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
                        }

                       }catch (Exception exception){
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.log(exception.toString());

                    }
                    }

                    @Override
                    public void fail(String error) {

                    }
                });

    }catch (Exception exception){
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(exception.toString());

    }
}



    /**
     * Saves the answer "Y" or "N" with the employee id and name, under the key "EmpID" rather than
     * the "EmployeeID" used by callAPI.
     */
    private void callSaveAPI(String text) {
            try {
                String URL = "https://transport.company.example/portal/api/PortalAPI/SaveContentToOwnTransport";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("EmpID", Utility.getEmpID(this));
                jsonObject.put("Name", Utility.getEmpName(this));
                jsonObject.put("Agreed", text);

                Network.postWithDialog(this, URL, jsonObject, new INetwork() {
                    @Override
                    public void success(Object data) {
                        try {
                            JSONObject jsonObject = (JSONObject) data;
                            String statusCode = jsonObject.getString("statusCode");
                            String statusMessage = jsonObject.getString("statusMessage");

                            if (statusCode.equalsIgnoreCase("1")) {
                                Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();

                                // Reloads from the server, so the buttons switch to the disabled
                                // AGREED or DISAGREED state only once the save is confirmed.
                                callAPI();

                            } else {
                                Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception exception) {
                            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                            crashlytics.log(exception.toString());

                        }
                    }
                    // Empty, so a failed save shows nothing and leaves the buttons enabled.
                    @Override
                    public void fail(String error) {

                    }
                });
            } catch (Exception exception) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log(exception.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the two buttons to the saved answer values.
        switch (v.getId()) {
            case R.id.send:
                callSaveAPI("Y");
                break;
            case R.id.clear:
                callSaveAPI("N");
                break;
        }
    }
}
