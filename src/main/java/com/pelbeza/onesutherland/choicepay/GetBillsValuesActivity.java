/*
 * Shows the bills an employee has already submitted for one pay component, month and year, and
 * adds up their amounts. The user can add more bills through the bill-extract screen, and on
 * submit the list becomes a PDF that opens in a viewer. The intent extras title, month, year and
 * monthInNumber, plus the serializable component, drive everything: they set the title and due
 * amount, key the server request and are passed on to the extract screen. One list is shared by
 * the adapter, the server callback, the total and the PDF generator, so the callback refills it in
 * place, then notifies the adapter and recomputes the total. After an OK result from the extract
 * screen, the bills are fetched again.
 */
package com.pelbeza.onesutherland.choicepay;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.adapter.GetBillValuesAdapter;
import com.pelbeza.onesutherland.model.BillEntryComponent;
import com.pelbeza.onesutherland.model.SubmittedBills;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.BillGenerator;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBillsValuesActivity extends BaseActivity {
    Button submitBtn, btnPick;
    /**
     * Created once in onCreate and handed to the adapter, so it has to be changed in place with
     * clear and add; a new list would not reach the adapter.
     */
    ArrayList<SubmittedBills> list;
    /**
     * Request code for the extract screen; onActivityResult reloads bills only when a result
     * arrives under this code with RESULT_OK.
     */
    public static final int AFTER_EXTRACT_BILL = 1235;
    RecyclerView recyclerView;
    GetBillValuesAdapter landingAdapter;

    TextView dueAmount, totalAmount;
    ImageView imgBitmap;

    /**
     * Prefix for every amount shown; onCreate replaces this default with the string resource
     * followed by a space.
     */
    String rupee = "Rs ";
    /**
     * Component passed in by the caller: its dueAmount is displayed, its componentCode keys the
     * server query, and the object itself is forwarded to the extract screen.
     */
    BillEntryComponent component;

    /**
     * Holds the amount views; shown when a fetch leaves at least one bill in the list and hidden
     * when it leaves none.
     */
    LinearLayout amountContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_bills);

        // A failure here, such as absent extras, is caught and only logged, so the title is left
        // unset.
        try {
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getIntent().getExtras().getString("title"));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Must be present as a serializable extra, because the due amount below, the server query
        // and the extract screen all read it.
        component = (BillEntryComponent) getIntent().getExtras().getSerializable("component");

        rupee = getResources().getString(R.string.rs) + " ";

        btnPick = findViewById(R.id.btnPick);
        imgBitmap = findViewById(R.id.imgBitmap);

        dueAmount = findViewById(R.id.dueAmount);
        totalAmount = findViewById(R.id.totalAmount);
        amountContainer = findViewById(R.id.amountContainer);
        dueAmount.setText("Due amount" + "\n" + rupee + component.dueAmount);

        submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(view -> {
            // The spinner is shown first and the PDF work is posted rather than run inline, so the
            // dialog can draw before createPDF runs on the main thread this Handler posts to.
            ProgressDialog progressDialog = new ProgressDialog(GetBillsValuesActivity.this);
            progressDialog.setMax(100);
            progressDialog.setMessage("Loading....");
            progressDialog.setTitle("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            new Handler().postDelayed(() -> {
                BillGenerator billGenerator = new BillGenerator(GetBillsValuesActivity.this, getIntent().getExtras().getString("title"));
                // createPDF gets the current list with the month name and year; a null file is
                // treated as failure.
                File file = billGenerator.createPDF(list, getIntent().getExtras().getString("year"), getIntent().getExtras().getString("month"));

                progressDialog.dismiss();
                if(file == null) {
                    Toast.makeText(getApplicationContext(), "Error to create pdf file", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Bills are submitted", Toast.LENGTH_SHORT).show();
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    // A content URI: from Android 7 on, a file URI given to another app throws.
                    target.setDataAndType(FileProvider.getUriForFile(GetBillsValuesActivity.this, getPackageName() + ".fileprovider", file), "application/pdf");
                    // The viewer app can read the content URI only through this temporary read
                    // grant.
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(target);
                }

                // The screen closes whether or not the PDF was made.
                GetBillsValuesActivity.this.finish();
            }, 500);

        });

        // Must exist before the adapter below is built and before getSubmittedBills fills it.
        list = new ArrayList<>();

        // Either asks for the storage and camera permissions or, when all three are already
        // granted, wires the add-bill button at once.
        askPermission();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        landingAdapter = new GetBillValuesAdapter(this, list);
        recyclerView.setAdapter(landingAdapter);

        getSubmittedBills();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed on to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sums every bill whose status is not rejected, taking the approved amount when there is one
     * and the claimed Amount otherwise. Example: Amount 500 with approved 0.00 adds 500, Amount
     * 300 with approved 250 adds 250, and a rejected 200 adds nothing, so the total shows 750.0.
     */
    private void setTotalAmount() {
        double totalamount = 0;
        String approvedAmount;
        for (int i = 0; i < list.size(); i ++) {
            SubmittedBills submittedBills = list.get(i);
            if(!submittedBills.ProcessStatus.equalsIgnoreCase("rejected")) {
                // Missing, empty, the text null (which optString gives for a JSON null) and
                // exactly 0.00 all count as not approved, so the claimed amount is used; any other
                // value, such as 0, is taken as it stands.
                if(submittedBills.approvedAmount == null || submittedBills.approvedAmount.equals("") || submittedBills.approvedAmount.equalsIgnoreCase("null") || submittedBills.approvedAmount.equalsIgnoreCase("0.00"))
                    approvedAmount = submittedBills.Amount;
                else
                    approvedAmount = submittedBills.approvedAmount;
                // A non-numeric amount throws NumberFormatException here, which the server
                // callback catches and shows as a failure toast. The sum is later rounded to
                // cents: 123.456 becomes 12345.6, rounds to 12346 and prints as 123.46.
                totalamount += Double.parseDouble(approvedAmount);
            }
        }
        // The double rounded to cents is shown, so 750 prints as "750.0" with no fixed decimal
        // places.
        totalAmount.setText("Total" + "\n" + rupee + Math.round(totalamount * 100) / 100.0);
    }

    /**
     * Requests all three permissions together under request code 1 unless every one is already
     * granted; the add-bill button is wired only on the granted path, here or in
     * onRequestPermissionsResult.
     */
    private void askPermission() {
        if (!(ContextCompat.checkSelfPermission(GetBillsValuesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(GetBillsValuesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(GetBillsValuesActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(GetBillsValuesActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 1);
        } else {
            setView();
        }
    }

    /**
     * Attaches the add-bill action to the floating button; until this runs, tapping the button
     * does nothing.
     */
    private void setView() {
        FloatingActionButton fabA = findViewById(R.id.action_a);
        fabA.setOnClickListener(v -> {
            // The extract screen receives the same extras this screen got, and its result comes
            // back under AFTER_EXTRACT_BILL.
            Intent mIntent = new Intent(GetBillsValuesActivity.this, BillExtractActivity.class);
            mIntent.putExtra("title", getIntent().getExtras().getString("title"));
            mIntent.putExtra("month", getIntent().getExtras().getString("month"));
            mIntent.putExtra("year", getIntent().getExtras().getString("year"));
            mIntent.putExtra("monthInNumber", getIntent().getExtras().getString("monthInNumber"));
            mIntent.putExtra("component", component);
            startActivityForResult(mIntent, AFTER_EXTRACT_BILL);
        });
    }

    public String getPDFPath(Uri uri) {
        final String id = DocumentsContract.getDocumentId(uri);
        final Uri contentUri = ContentUris.withAppendedId(
                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = GetBillsValuesActivity.this.getContentResolver().query(contentUri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Discard");
        builder.setMessage("Do you want to discard all changes?");
        builder.setPositiveButton("Discard", (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the extract screen triggers a refresh; a cancel leaves the
        // list as it was.
        if (requestCode == AFTER_EXTRACT_BILL && resultCode == Activity.RESULT_OK) {
            // Visibility is first set from the list as it stands, then getSubmittedBills replaces
            // the contents with the server's copy.
            landingAdapter.notifyDataSetChanged();
            if (list.size() > 0) {
                findViewById(R.id.noBills).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.noBills).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            getSubmittedBills();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 is the one askPermission uses; the current permission state is checked again
        // instead of reading grantResults, and the button is wired only if all three are granted.
        if (requestCode == 1) {
            if (!(ContextCompat.checkSelfPermission(GetBillsValuesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(GetBillsValuesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(GetBillsValuesActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {

            } else {
                setView();
            }
        }
    }

    /**
     * Posts the employee id, component code, numeric month and year, each encrypted separately,
     * and rebuilds the shared list from the JSON array that comes back. A failure while building
     * the request is only logged.
     */
    private void getSubmittedBills() {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(this)));
            jsonObject.put("ComponentCode", Utils.encrypt(component.componentCode));
            jsonObject.put("Month", Utils.encrypt(getIntent().getExtras().getString("monthInNumber")));
            jsonObject.put("Year", Utils.encrypt(getIntent().getExtras().getString("year")));

            String serializedPayload = jsonObject.toString();

            Network.postStringReqWithDialog(this, "https://billentry-api.example/api/BillEntry/SubmittedBillDetail", serializedPayload, new INetwork() {
                @Override
                public void success(Object object) {
                    try {
                        JSONArray array = new JSONArray((String) object);

                        // The list is cleared only when the reply holds at least one bill, so an
                        // empty reply leaves the earlier entries shown and counted in the total.
                        if (array.length() > 0)
                            list.clear();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonInnerObject = array.getJSONObject(i);

                            SubmittedBills bills = new SubmittedBills();
                            // optString returns an empty string for a missing field, so none of
                            // these text fields ends up null.
                            bills.SlNo = jsonInnerObject.optString("SlNo");
                            bills.EmpId = jsonInnerObject.optString("EmpId");
                            bills.ComponentCode = jsonInnerObject.optString("ComponentCode");
                            bills.ComponentName = jsonInnerObject.optString("ComponentName");
                            bills.BillNo = jsonInnerObject.optString("BillNo");
                            bills.Billdate = Utils.getDateFromServerDate(jsonInnerObject.optString("Billdate"));
                            bills.Amount = jsonInnerObject.optString("Amount");
                            bills.ScannedBillCopyULPath = jsonInnerObject.optString("ScannedBillCopyULPath");
                            bills.ProcessStatus = jsonInnerObject.optString("ProcessStatus");
                            bills.ProcessedOn = jsonInnerObject.optString("ProcessedOn");
                            bills.Remarks = jsonInnerObject.optString("Remarks");
                            bills.FileName = jsonInnerObject.optString("FileName");
                            bills.FileType = jsonInnerObject.optString("FileType");
                            bills.EntryFrom = jsonInnerObject.optString("EntryFrom");
                            // The bill image arrives as Base64 text; a missing field decodes to an
                            // empty array, and invalid Base64 throws and ends in the failure
                            // toast.
                            bills.BillCopy = Base64.decode(jsonInnerObject.optString("BillCopy"), Base64.DEFAULT);
                            bills.approvedAmount = jsonInnerObject.optString("ApprovedAmount");
                            list.add(bills);
                        }

                        // The adapter holds this same list, so one notify after the loop redraws
                        // every row.
                        landingAdapter.notifyDataSetChanged();
                        if(list.size() > 0) {
                            findViewById(R.id.noBills).setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            amountContainer.setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.noBills).setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            amountContainer.setVisibility(View.GONE);
                        }

                        // The total is recomputed only after the list has been refilled.
                        setTotalAmount();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
