/*
 * Lists the employee's payslips, fetched from a server, in a RecyclerView. onCreate sets the
 * title, sets up a vertical list with dividers backed by a PayslipAdapter that shares the list
 * field, then calls getPaySlipDetails. The network callback rebuilds that list from the response,
 * notifies the adapter, and shows "No Payslip found" when nothing was added. Each entry holds a
 * decoded file name, display text and Base64-decoded file bytes.
 */
package com.pelbeza.onesutherland.activities;

import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.PayslipAdapter;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayslipActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PayslipAdapter landingAdapter;
    /**
     * Shared with PayslipAdapter by reference. It is changed in place and then followed by
     * notifyDataSetChanged, never replaced.
     */
    ArrayList<PaySlip> list;
    TextView noBills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_slip);

        // Missing extras throw here and are logged. The list setup below still runs because it is
        // outside this try.
        try {
            Bundle extra = getIntent().getExtras();
            String title = extra.getString("title");

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }

        // The list must exist before the adapter is built, since the adapter receives this same
        // instance.
        list = new ArrayList<>();
        noBills = findViewById(R.id.noBills);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        landingAdapter = new PayslipAdapter(this, list);
        recyclerView.setAdapter(landingAdapter);

        getPaySlipDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One payslip entry: fileName is the server FileName after IOUtils.decodeString, fileSubName
     * is the DisplayText, and fileArray holds the bytes decoded from FileData.
     */
    public static class PaySlip {
        public String fileName;
        public String fileSubName;
        public byte[] fileArray;
    }

    /**
     * Posts the encoded employee id as "EmployeeID" through Network.postWithDialog and fills list
     * in the success callback.
     */
    private void getPaySlipDetails() {
        try {
            String url = "https://transport.company.example/portal/api/PortalEncryptAPIController/GetPaySlipForThreeMonths";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EmployeeID", IOUtils.encodeString(Utility.getEmpID(this)));
            Network.postWithDialog(this, url, jsonObject, new INetwork() {
                @Override
                public void success(Object object) {
                    try {
                        JSONObject jsonObject = (JSONObject) object;
                        String statusCode = jsonObject.getString("statusCode");
                        jsonObject.getString("statusMessage");

                        // result is read before the status check. A response without it throws to
                        // the outer catch, which skips the adapter refresh and the noBills update.
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (statusCode.equalsIgnoreCase("1")) {

                            // Cleared only on status "1". Any other status leaves list as it was
                            // and falls through to the refresh and the empty check.
                            list.clear();
                            if (result.has("PaySlipResult")) {
                                JSONArray paySlipArray = result.getJSONArray("PaySlipResult");
                                for (int i = 0; i < paySlipArray.length(); i++) {

                                    try {

                                        JSONObject jobj = paySlipArray.getJSONObject(i);
                                        // Status defaults to "0", so entries without it are
                                        // skipped; only exactly "1" is kept.
                                        String status = jobj.optString("Status", "0");
                                        if (status.equals("1")) {
                                            PaySlip slip = new PaySlip();
                                            slip.fileName = IOUtils.decodeString(jobj.optString("FileName"));
                                            slip.fileSubName = jobj.optString("DisplayText");
                                            String fileData = jobj.optString("FileData");
                                            // Base64.decode throws IllegalArgumentException on
                                            // malformed data. The per-entry catch logs it and
                                            // skips only that payslip.
                                            slip.fileArray = Base64.decode(fileData, Base64.DEFAULT);
                                            list.add(slip);
                                        }
                                    } catch (Exception ex) {
                                        FirebaseCrashlytics.getInstance().log(ex.toString());
                                    }
                                }
                            }
                        }
                        if (landingAdapter != null) {
                            landingAdapter.notifyDataSetChanged();
                        }
                        // Example: three entries, one with Status "0", give two rows and hide
                        // noBills. If no entry is kept, the message is shown.
                        if (list.size() > 0) {
                            noBills.setVisibility(View.GONE);
                        } else {
                            noBills.setText("No Payslip found");
                            noBills.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().log(ex.toString());

                    }

                }

                @Override
                public void fail(String networkResponse) {

                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }
    }
}
