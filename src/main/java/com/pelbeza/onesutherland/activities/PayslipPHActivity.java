/*
 * Shows the employee's payslips in a vertical list. onCreate reads the screen title from the
 * launching intent and builds the RecyclerView with a PayslipAdapter over the list field. It then
 * calls getPaySlipDetails, which posts the encoded employee ID to the payslip endpoint. The
 * success callback refills the list from the response's PaySlipResult array, notifies the adapter
 * and shows or hides the noBills label. Exceptions are logged to Crashlytics rather than rethrown.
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

public class PayslipPHActivity extends BaseActivity {

    TextView noBills;
    /**
     * Holds the payslips that passed the Status check in the last successful response. The success
     * callback clears and refills this same object and never replaces it, because the adapter was
     * built with this reference.
     */
    ArrayList<PayslipActivity.PaySlip> list;
    private RecyclerView recyclerView;
    private PayslipAdapter landingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_slip_phl);
        try {
            Bundle bundle = getIntent().getExtras();
            // With no extras, bundle is null and this line throws. The catch logs it, and the
            // action bar is left without the title and the up button.
            String title = bundle.getString("title");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }
        // Created here, before PayslipAdapter is given it and before the request can call back
        // into list.clear().
        list = new ArrayList<>();
        noBills = findViewById(R.id.noBills);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration dividerItemDecoration = new
                DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        landingAdapter = new PayslipAdapter(this, list);
        recyclerView.setAdapter(landingAdapter);

        getPaySlipDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPaySlipDetails() {
        try {
            JSONObject paramObject = new JSONObject();
            // The request body is a single EmployeeID field holding the ID from Utility.getEmpID,
            // passed through IOUtils.encodeString.
            paramObject.put("EmployeeID", IOUtils.encodeString(Utility.getEmpID(this)));

            Network.postWithDialog(this, "https://api.example/app/api/PaySlipPhilippinesAPI/GetPaySlip", paramObject, new INetwork() {
                @Override
                public void success(Object object) {
                    try {
                        JSONObject response = (JSONObject) object;
                        // statusCode, statusMessage and result are all required. A missing key
                        // throws JSONException, which skips the list update, the adapter refresh
                        // and the empty-label handling below.
                        String statusCode = response.getString("statusCode");
                        response.getString("statusMessage");
                        JSONObject result = response.getJSONObject("result");
                        if (statusCode.equalsIgnoreCase("1")) {
                            // The list is cleared only when statusCode is "1". For any other code
                            // the previous entries stay, but the adapter and label below are still
                            // refreshed.
                            list.clear();
                            if (result.has("PaySlipResult")) {
                                JSONArray array = result.getJSONArray("PaySlipResult");
                                for (int i = 0 ; i < array.length() ; i++) {
                                    // Each entry has its own try, so a malformed one, such as
                                    // FileData that is not valid Base64, is logged and skipped
                                    // while the rest are still added. Because add runs last, a
                                    // half-built PaySlip is never listed.
                                    try {
                                        JSONObject aryObj = array.getJSONObject(i);
                                        // Entries without a Status default to "0" and, like any
                                        // value other than "1", are left out. For example,
                                        // statuses 1, 0, 1 give two rows.
                                        String status = aryObj.optString("Status", "0");
                                        if (status.equals("1")) {
                                            PayslipActivity.PaySlip paySlip = new PayslipActivity.PaySlip();
                                            paySlip.fileName = IOUtils.decodeString(aryObj.optString("FileName"));
                                            paySlip.fileSubName = aryObj.optString("DisplayText");
                                            // FileData arrives as Base64 text and is decoded into
                                            // the raw bytes kept on the PaySlip.
                                            paySlip.fileArray = Base64.decode(aryObj.optString("FileData"), android.util.Base64.DEFAULT);
                                            list.add(paySlip);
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
                        // With the two rows from the example above, the label is hidden. With no
                        // rows, it is shown with "No Payslip found".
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
                public void fail(String error) {

                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }
    }

}
