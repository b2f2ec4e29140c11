/*
 * Shows the income tax landing screen. It greets the employee by name and wires three tappable
 * views to actions. Tapping the declaration container asks the server whether declarations are
 * open, then either opens TaxDeclarationActivity or shows a closed notice. The proof submission
 * container only shows a toast. The policy link opens a PDF in PDFViewer once storage and camera
 * permissions are all granted.
 */
package com.pelbeza.onesutherland.incometax;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.activities.PDFViewer;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeTaxActivity extends BaseActivity implements View.OnClickListener{
    LinearLayout declaration, proofSubmissionContainer;
    TextView userName;
    TextView knowYourPolicy;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives as android.R.id.home; the activity finishes,
        // but the item is still passed to the superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_tax);

        // The title comes from the launching intent's "title" extra; if there are no extras, the
        // exception is caught here and the action bar keeps its default title, though the Up arrow
        // is already enabled by then.
        try {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getIntent().getExtras().getString("title"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        declaration = findViewById(R.id.declarationContainer);
        proofSubmissionContainer = findViewById(R.id.proofSubmissionContainer);
        userName = findViewById(R.id.userName);

        String EmpName = Utility.getEmpName(this);
        userName.setText(("Hi, "+EmpName+"!"));

        knowYourPolicy = findViewById(R.id.knowYourPolicy);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags while drawing the
        // text underlined, so it reads as a link.
        knowYourPolicy.setPaintFlags(knowYourPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        declaration.setOnClickListener(this);
        proofSubmissionContainer.setOnClickListener(this);

        knowYourPolicy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three views share this listener; any other id falls through with no effect.
        switch (v.getId()){
            case R.id.declarationContainer:
                checkDeclarationStatus();
                break;
            case R.id.proofSubmissionContainer:
                Toast.makeText(getApplicationContext(), "Under development", Toast.LENGTH_SHORT).show();
                break;
            case R.id.knowYourPolicy:
                openDocument();
                break;
        }
    }

    private void openDocument() {
        try {
            // The viewer opens only when write storage, read storage and camera are all granted;
            // if any one is missing, all three are requested together with request code 1 and
            // nothing opens on this tap.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {

                        try {
                            Intent documentIntent = new Intent(this, PDFViewer.class);
                            documentIntent.putExtra("document_url", "https://transport.company.example/appservices/ImagePath/doc/choicepay_policy.pdf");
                            startActivity(documentIntent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void checkDeclarationStatus() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The employee id goes through Utils.encrypt before sending, the same EmpId shape the
            // loan screen's requests use.
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(this)));
            String url = "https://taxapi.company.example/api/TaxDeclaration/TaxDeclarationLockStatus";

            // The request is asynchronous, so the result is handled only in the callbacks below;
            // fail does nothing, so a failed request shows nothing from this class.
            Network.postStringReqWithDialog(this, url, jsonObject.toString(), new INetwork() {
                @Override
                public void success(Object responses) {
                    try {
                        // Only the first element of the returned array is read; an empty array or
                        // a non-string response throws and ends in the "Failure, Try again" toast.
                        JSONObject restObj = new JSONArray((String) responses).getJSONObject(0);
                        // Status is compared case-insensitively, so "Open" also opens the form;
                        // any other value, including a missing key that optString turns into an
                        // empty string, shows the closed notice.
                        if(restObj.optString("Status").equalsIgnoreCase("open")) {
                            Intent taxIntent = new Intent(IncomeTaxActivity.this, TaxDeclarationActivity.class);
                            // OptionSelection is forwarded as-is under the extra key
                            // optionselection.
                            taxIntent.putExtra("optionselection",restObj.optString("OptionSelection"));
                            startActivity(taxIntent);
                        }else{
                            new AlertBox(IncomeTaxActivity.this).setMessage("Closed", "Income Tax declaration is disabled. Kindly contact HR to further action.").setConfirmText("ok").setConfirmListener(new AlertBox.BoxInterface() {
                                @Override
                                public void clickListener(AlertBox alert) {

                                }
                            }).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String message) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
