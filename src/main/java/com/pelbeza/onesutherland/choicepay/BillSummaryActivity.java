/*
 * Lets an employee pick a year and month, fetch the bills they submitted for that period, see them
 * grouped by component name, and export each group to a PDF. Startup loads the list of valid
 * periods into the periods map, which fills the year spinner; picking a year refills the month
 * spinner from that map. The Go button posts the chosen period and turns the response into the
 * list, bills and summaries fields. The summary button then reads bills to build the PDFs. The
 * year must be chosen before the month, since month positions are resolved against the periods of
 * the current year.
 */
package com.pelbeza.onesutherland.choicepay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.adapter.BillSummaryCategorizedAdapter;
import com.pelbeza.onesutherland.model.Period;
import com.pelbeza.onesutherland.model.SubmittedBills;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.BillGenerator;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillSummaryActivity extends BaseActivity {

    /**
     * Hidden when a query returns no bills and shown again when one returns some.
     */
    RecyclerView recyclerView;
    TextView noBills;
    ArrayList<SubmittedBills> list;
    /**
     * Holds the month label shown in the spinner; the lowercase "select" is the value used while
     * no real month is chosen.
     */
    String monthTxt = "select";
    /**
     * Holds the numeric month sent to the server; "-1" marks that no month is chosen.
     */
    String monthTxtInNumber = "-1";
    String yearTxt = "select";
    /**
     * Maps each year string to its periods in the order the server listed them, which is also the
     * order of the month spinner after its leading "Select" entry.
     */
    HashMap<String, ArrayList<Period>> periods;
    ArrayList<String> year;
    ArrayList<String> month;
    Button go, submitBtn;
    ArrayAdapter  monthAdapter, yearAdapter;
    /**
     * Bills from the last non-empty query grouped by component name; the summary button makes one
     * PDF per entry.
     */
    HashMap<String, ArrayList<SubmittedBills>> bills;
    /**
     * Section rows given to the adapter, rebuilt on each non-empty query.
     */
    private ArrayList<BillSummaryCategorizedAdapter.SectionHeader> summaries;
    BillSummaryCategorizedAdapter landingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_summary);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        noBills = (TextView) findViewById(R.id.noBills);
        // set back button in actionbar
        ActionBar actionBar = null;
        try {
            actionBar = getSupportActionBar();
            if (actionBar != null){
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Both spinners start with a single "Select" entry at index 0, so real entries begin at
        // index 1.
        periods = new HashMap<>();
        month = new ArrayList<>();
        month.add("Select");
        year = new ArrayList<>();
        year.add("Select");
        bills = new HashMap<>();
        summaries = new ArrayList<>();
        submitBtn = (Button) findViewById(R.id.submitBtn);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the delayed task and dismissed inside it.
                final ProgressDialog progressDialog;
                progressDialog = new ProgressDialog(BillSummaryActivity.this);
                progressDialog.setMax(100);
                progressDialog.setMessage("Loading....");
                progressDialog.setTitle("Please wait...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                // The 500 ms delay on the main looper lets the progress dialog draw before PDF
                // generation, which then runs on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                File file = null;
                                // Each component group produces its own PDF; file ends up as the
                                // result of the last group, and stays null when bills is empty or
                                // the last createPDF returns null, which leads to the error toast.
                                for (Map.Entry<String, ArrayList<SubmittedBills>> entry : bills.entrySet()) {
                                    BillGenerator billGenerator =
                                            new BillGenerator(BillSummaryActivity.this, "Bill Summary");
                                    file = billGenerator.createPDF(entry.getValue(), yearTxt, monthTxt);
                                }
                                progressDialog.dismiss();
                                if(file == null){
                                    Toast.makeText(getApplicationContext(), "Error to create pdf file", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Only the parent folder of the last PDF is reported, both in
                                    // the toast and in the dialog.
                                    Toast.makeText(getApplicationContext(), "Summary created in " +file.getParent(), Toast.LENGTH_SHORT).show();
                                    new AlertBox(BillSummaryActivity.this).setMessage("Success", "Bill Summary successfully created in the location - " +file.getParent())
                                            .setConfirmText("ok").setConfirmListener(new AlertBox.BoxInterface() {
                                        @Override
                                        public void clickListener(AlertBox alert) {
                                            // Confirming the success dialog closes this screen.
                                            finish();
                                        }
                                    }).show();
                                }

                            }
                        }, 500);
            }
        });

        list = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        final Spinner monthSpinner = (Spinner) findViewById(R.id.month_spinner);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The month label is taken from the adapter so it always matches what the user
                // sees.
                monthTxt = parent.getAdapter().getItem(position).toString();
                if(!monthTxt.equalsIgnoreCase("select")){
                    ArrayList<Period> list = periods.get(yearTxt);
                    // Spinner positions are one ahead of the period list because of the "Select"
                    // entry; for example position 3 reads list.get(2). This branch is reached only
                    // after a real year is chosen, since otherwise the month list holds nothing
                    // but "Select".
                    monthTxtInNumber = list.get(position-1).month_in_number;
                } else {
                    monthTxtInNumber = "-1";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        monthAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, month);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        monthSpinner.setAdapter(monthAdapter);

        final Spinner yearSpinner = (Spinner) findViewById(R.id.year_spinner);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                yearTxt = parent.getAdapter().getItem(position).toString();
                // The month chosen for the previous year does not carry over.
                monthSpinner.setSelection(0);
                monthTxt = "select";
                monthTxtInNumber = "-1";
                if(!yearTxt.equalsIgnoreCase("select")){
                    // The month list is rebuilt in place because monthAdapter holds this same
                    // ArrayList, so notifyDataSetChanged is enough to refresh it.
                    month.clear();
                    month.add("Select");
                    // This local list shadows the field list; it holds the periods of the chosen
                    // year in server order.
                    ArrayList<Period> list = periods.get(yearTxt);
                    for(int i=0; i<list.size(); i++){
                        month.add(list.get(i).month);
                    }
                    monthAdapter.notifyDataSetChanged();
                }
                else {
                    // Going back to "Select" for the year leaves only "Select" for the month.
                    month.clear();
                    month.add("Select");
                    monthAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        yearAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, year);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        yearSpinner.setAdapter(yearAdapter);

        go = (Button) findViewById(R.id.goBtn);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month is checked first; while no year is chosen the month list holds only
                // "Select", so this message also covers a missing year.
                if (monthSpinner.getSelectedItem().toString().equalsIgnoreCase("select")) {
                    Toast.makeText(getApplicationContext(), "Select month", Toast.LENGTH_SHORT).show();
                } else if (yearSpinner.getSelectedItem().toString().equalsIgnoreCase("select")) {
                    Toast.makeText(getApplicationContext(), "Select year", Toast.LENGTH_SHORT).show();
                } else {
                    getSubmittedBills();
                }
            }
        });
        // Years fill in only after this request succeeds; until then the year spinner shows only
        // "Select".
        getPeriodDetails();
    }

    /**
     * Fetches a JSON object whose "results" array holds year, month and month_in_number entries,
     * groups them by year into periods, and appends the years to the year spinner.
     */
    private void getPeriodDetails() {

        try {
            Network.getRequest(this, "https://mapps.example/apps/ios/choicepay/bill_summary_period1.txt", new INetwork() {

                @Override
                public void success(Object data) {
                    try {
                        String response = data.toString();
                        JSONObject json = new JSONObject(response);

                        JSONArray array = json.getJSONArray("results");
                        for (int i=0; i<array.length(); i++){
                            JSONObject jobj = array.getJSONObject(i);
                            // An existing year's list is appended to in place, keeping the
                            // server's order within each year; a new year gets a fresh list.
                            if(periods.containsKey(jobj.optString("year"))){
                                ArrayList<Period> list = periods.get(jobj.optString("year"));
                                list.add(new Period(jobj.optString("year"), jobj.optString("month"), jobj.optString("month_in_number")));
                                periods.put(jobj.optString("year"), list);
                            } else {
                                ArrayList<Period> list = new ArrayList<>();
                                list.add(new Period(jobj.optString("year"), jobj.optString("month"), jobj.optString("month_in_number")));
                                periods.put(jobj.optString("year"), list);
                            }
                        }
                        // Years are added in HashMap iteration order, which HashMap does not
                        // define, so the year spinner's order is not tied to the server's order.
                        Iterator<Map.Entry<String, ArrayList<Period>>> itr = periods.entrySet().iterator();
                        while(itr.hasNext())
                        {
                            Map.Entry<String, ArrayList<Period>> entry = itr.next();
                            year.add(entry.getKey());
                        }
                        yearAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // Any parse error reaches only this toast; fail below does nothing, so a
                        // failed request leaves the year spinner unchanged.
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }

                @Override
                public void fail(String data) {

                }
            });
        } catch (Exception e) {
            Log.d("error",e.toString());
        }

    }

    public void openFolder(String path) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        Uri uri = Uri.parse(path);
        intent.setDataAndType(uri, "file/*");
        startActivity(Intent.createChooser(intent, "Open folder"));
    }

    /**
     * Posts the employee id, a component code of "0" and the selected month number and year, each
     * passed through Utils.encrypt, then rebuilds the list, the groups and the adapter from the
     * returned JSON array.
     */
    private void getSubmittedBills() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(this)));
            jsonObject.put("ComponentCode", Utils.encrypt("0"));
            jsonObject.put("Month", Utils.encrypt(monthTxtInNumber));
            jsonObject.put("Year", Utils.encrypt(yearTxt));

            Network.postStringReqWithDialog(this, "https://billentry.example/api/BillEntry/SubmittedBillDetail", jsonObject.toString(), new INetwork() {
                @Override
                public void success(Object data) {
                    try {
                        String response = (String) data;
                        JSONArray array = new JSONArray(response);

                        // Clearing first makes each query replace the previous results instead of
                        // adding to them.
                        if (list.size() > 0) {
                            list.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            SubmittedBills sBills = new SubmittedBills();
                            sBills.SlNo = object.optString("SlNo");
                            sBills.EmpId = object.optString("EmpId");
                            sBills.ComponentCode = object.optString("ComponentCode");
                            sBills.ComponentName = object.optString("ComponentName");
                            sBills.BillNo = object.optString("BillNo");
                            // The server date is converted by Utils.getDateFromServerDate before
                            // it is stored, so Billdate holds that method's format rather than the
                            // raw value.
                            sBills.Billdate = Utils.getDateFromServerDate(object.optString("Billdate"));
                            sBills.Amount = object.optString("Amount");
                            sBills.ScannedBillCopyULPath = object.optString("ScannedBillCopyULPath");
                            sBills.ProcessStatus = object.optString("ProcessStatus");
                            sBills.ProcessedOn = object.optString("ProcessedOn");
                            sBills.Remarks = object.optString("Remarks");
                            sBills.FileName = object.optString("FileName");
                            sBills.FileType = object.optString("FileType");
                            sBills.EntryFrom = object.optString("EntryFrom");
                            sBills.approvedAmount = object.optString("ApprovedAmount");
                            String image = object.optString("BillCopy");
                            // The bill image arrives as Base64 text and is kept as decoded bytes;
                            // a value that is not valid Base64 makes decode throw, which ends in
                            // the failure toast.
                            sBills.BillCopy = Base64.decode(image, Base64.DEFAULT);
                            list.add(sBills);
                        }
                        if (list.size() > 0) {
                            findViewById(R.id.noBills).setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            submitBtn.setVisibility(View.VISIBLE);
                            // A fresh map is used so groups from an earlier query never reach the
                            // PDF step.
                            bills = new HashMap<>();
                            for(int i=0; i<list.size(); i++){
                                SubmittedBills sBills = list.get(i);
                                if(bills.containsKey(sBills.ComponentName)){
                                    // This local list shadows the field; it is the group for one
                                    // component name.
                                    ArrayList<SubmittedBills> list = bills.get(sBills.ComponentName);
                                    list.add(sBills);
                                    bills.put(sBills.ComponentName, list);
                                } else {
                                    ArrayList<SubmittedBills> list = new ArrayList<>();
                                    list.add(sBills);
                                    bills.put(sBills.ComponentName, list);
                                }
                            }
                            // Sort
                            Map<String, List<SubmittedBills>> treeMap = new TreeMap<>();
                            treeMap.putAll(bills);
                            summaries.clear();
                            for(Map.Entry<String, List<SubmittedBills>> names:treeMap.entrySet()){
                                summaries.add(0, new BillSummaryCategorizedAdapter.SectionHeader(names.getValue(), names.getKey(), 0));
                            }
                            // A new adapter is built each time because summaries is rebuilt before
                            // this point.
                            landingAdapter = new BillSummaryCategorizedAdapter(BillSummaryActivity.this, summaries);
                            recyclerView.setAdapter(landingAdapter);
                            landingAdapter.notifyDataSetChanged();
                        } else {
                            // On an empty result bills keeps its previous groups, so hiding the
                            // summary button here keeps a stale PDF from being made.
                            findViewById(R.id.noBills).setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            submitBtn.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // Failed requests reach the empty fail callback below and show no message.
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String data) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This pairs with setDisplayHomeAsUpEnabled in onCreate, so the action bar's up arrow
        // closes the screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Sends one bill back with Mode "Update" and its fields passed through Utils.encrypt, then
     * refreshes the list from the server on success.
     */
    private void submitBills(final SubmittedBills bills) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Mode", Utils.encrypt("Update"));
            jsonObject.put("EntrySlNo", Utils.encrypt(bills.SlNo));
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(this)));
            jsonObject.put("ComponentCode", Utils.encrypt(bills.ComponentCode));
            jsonObject.put("ComponentName", Utils.encrypt(bills.ComponentName));
            // Month and year are derived from the stored bill date through Utils.getDateFromInput;
            // a date in the third month gives "03" here, and its four-digit year goes on the next
            // line.
            jsonObject.put("Month", Utils.encrypt((String) DateFormat.format("MM", Utils.getDateFromInput(bills.Billdate))));
            jsonObject.put("Year", Utils.encrypt((String) DateFormat.format("yyyy", Utils.getDateFromInput(bills.Billdate))));
            jsonObject.put("BillNo", Utils.encrypt(bills.BillNo));
            jsonObject.put("BillDate", Utils.encrypt(bills.Billdate));
            jsonObject.put("BillAmount", Utils.encrypt(bills.Amount));
            jsonObject.put("FileName", Utils.encrypt(bills.FileName));
            // IPAddress and AliasEmpId are sent as empty strings without encryption.
            jsonObject.put("IPAddress", "");
            jsonObject.put("AliasEmpId", "");

            // The image bytes go back as Base64 and, unlike the other fields, are not passed
            // through Utils.encrypt.
            String encodedImage = Base64.encodeToString(bills.BillCopy, Base64.DEFAULT);
            jsonObject.put("BillCopy", encodedImage);
            jsonObject.put("FileExtension", Utils.encrypt(bills.FileType));

            Network.postStringReqWithDialog(this, "https://billentry.example/api/BillEntry/SubmitBillEntry", jsonObject.toString(), new INetwork() {
                @Override
                public void success(Object data) {
                    try {
                        String response = (String) data;
                        JSONObject jobj = new JSONObject(response);
                        // Only a Status of "1" counts as success; any other value shows the
                        // server's strMessage text.
                        if (jobj.optString("Status").equalsIgnoreCase("1")) {
                            Toast.makeText(getApplicationContext(), "Bill Submitted successfully", Toast.LENGTH_SHORT).show();
                            // These view updates use the current list, and getSubmittedBills then
                            // replaces it with the server's data and resets the views again.
                            landingAdapter.notifyDataSetChanged();
                            if (list.size() > 0) {
                                findViewById(R.id.noBills).setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.noBills).setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            getSubmittedBills();

                        } else {
                            Toast.makeText(getApplicationContext(), jobj.optString("strMessage"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String data) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
