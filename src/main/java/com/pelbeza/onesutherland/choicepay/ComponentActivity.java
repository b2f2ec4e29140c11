/*
 * Lets the employee pick a bill-entry component, a year and a month, then opens LTAActivity or
 * GetBillsValuesActivity with those choices. onCreate wires three spinners and the Go button to
 * shared selection fields, then starts a chain of three requests, each started from the previous
 * one's success: the entry status enables or disables Go, then the components fill the component
 * spinner, then the periods fill the year list. Each selection is kept as a string, with "select"
 * meaning nothing chosen. The month list is rebuilt from the periods map whenever a year is
 * picked, so month choices only exist after a year is chosen.
 */
package com.pelbeza.onesutherland.choicepay;

import android.content.Intent;
import android.os.Bundle;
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
import androidx.core.content.ContextCompat;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.adapter.BillEntryComponentAdapter;
import com.pelbeza.onesutherland.model.BillEntryComponent;
import com.pelbeza.onesutherland.model.Period;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComponentActivity extends BaseActivity {

    /**
     * Each selection string stays "select" until a real choice is made; all checks compare
     * case-insensitively, so the "Select" placeholder rows also count as unset.
     */
    String componentTxt = "select";
    String monthTxt = "select";
    /**
     * Holds the chosen period's month_in_number, or "-1" when no month is chosen; it is passed on
     * as the "monthInNumber" extra.
     */
    String monthTxtInNumber = "-1";
    String yearTxt = "select";

    /**
     * Maps a year string to its periods in response order; filled by getPeriodDetails and read by
     * the year and month listeners.
     */
    HashMap<String, ArrayList<Period>> periods;
    /**
     * Backing lists for the month and year adapters; in the shown code index 0 is the "Select"
     * placeholder in both, which the month listener's position - 1 relies on.
     */
    ArrayList<String> month;
    ArrayList<String> year;
    /**
     * Backing list shared with componentAdapter, so clearing and refilling it, then notifying the
     * adapter, updates the spinner without a new adapter.
     */
    ArrayList<BillEntryComponent> billEntryComponent;
    ArrayAdapter monthAdapter, yearAdapter;

    TextView userName;
    Button go;
    DecimalFormat form = new DecimalFormat("0.00");
    /**
     * Last real component chosen; Go also checks componentTxt, so picking a placeholder afterwards
     * still blocks navigation even though this stays set.
     */
    BillEntryComponent selectedBillEntryComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component_actvity);

        // Shows the up arrow, which onOptionsItemSelected turns into finish().
        try {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        periods = new HashMap<>();

        month = new ArrayList<>();
        month.add("Select");
        year = new ArrayList<>();
        year.add("Select");
        billEntryComponent = new ArrayList<>();

        userName = findViewById(R.id.userName);
        userName.setText("Hi, " + Utility.getEmpName(ComponentActivity.this) + "!");
        go = (Button) findViewById(R.id.goBtn);

        Spinner component_spinner = (Spinner) findViewById(R.id.component_spinner);

        componentAdapter = new BillEntryComponentAdapter(ComponentActivity.this, android.R.layout.simple_spinner_item, billEntryComponent);
        componentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        component_spinner.setAdapter(componentAdapter);
        component_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // The adapter is built on billEntryComponent itself, so the spinner position
                // indexes that list directly.
                BillEntryComponent temp = billEntryComponent.get(position);
                componentTxt = temp.componentName;

                // Only a real component becomes the selection and shows a dialog with its due
                // amount, e.g. dueAmount "1500" reads "...for - <rs string> 1500/-"; the dialog's
                // confirm does nothing beyond closing.
                if (!temp.componentName.equalsIgnoreCase("select")) {
                    selectedBillEntryComponent = temp;
                    AlertBox box = new AlertBox(ComponentActivity.this);
                    box.setMessage(temp.componentName, "This quarter you need to submit bills for - " + getResources().getString(R.string.rs) + " " + temp.dueAmount + "/-")
                            .setConfirmText("ok")
                            .setConfirmListener(new AlertBox.BoxInterface() {
                                @Override
                                public void clickListener(AlertBox box) {

                                }
                            })
                            .show();


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Spinner month_spinner = (Spinner) findViewById(R.id.month_spinner);
        month_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Position 0 is "Select"; real months sit one place later than their Period in
                // periods.get(yearTxt), e.g. position 2 maps to the period at index 1.
                monthTxt = adapterView.getAdapter().getItem(position).toString();
                if (!monthTxt.equalsIgnoreCase("select")) {
                    // This index matching holds because the year listener builds the month list
                    // from the same year's periods in the same order.
                    ArrayList<Period> temp = periods.get(yearTxt);
                    monthTxtInNumber = temp.get(position - 1).month_in_number;
                } else {
                    monthTxtInNumber = "-1";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        monthAdapter = new ArrayAdapter(ComponentActivity.this, android.R.layout.simple_spinner_item, month);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        month_spinner.setAdapter(monthAdapter);

        Spinner year_spinner = (Spinner) findViewById(R.id.year_spinner);
        year_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Picking a year invalidates any month, so the month fields are reset here
                // directly rather than waiting for the month listener to fire from
                // setSelection(0).
                yearTxt = adapterView.getAdapter().getItem(position).toString();
                // The month chosen for the previous year does not carry over.
                month_spinner.setSelection(0);
                monthTxt = "select";
                monthTxtInNumber = "-1";

                // Rebuilds the month list in place so monthAdapter, which wraps the same list,
                // refreshes on notifyDataSetChanged.
                if (!yearTxt.equalsIgnoreCase("select")) {
                    month.clear();
                    month.add("Select");
                    ArrayList<Period> temp = periods.get(yearTxt);
                    for (int i = 0; i < temp.size(); i++) {
                        month.add(temp.get(i).month);
                    }
                    monthAdapter.notifyDataSetChanged();
                } else {
                    month.clear();
                    month.add("Select");
                    monthAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        yearAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, year);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        year_spinner.setAdapter(yearAdapter);

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order component, month, year, and only the first unset one is
                // reported.
                if (componentTxt.equalsIgnoreCase("select")) {
                    Toast.makeText(getApplicationContext(), "Select Component", Toast.LENGTH_SHORT).show();
                } else if (monthTxt.equalsIgnoreCase("select")) {
                    Toast.makeText(getApplicationContext(), "Select month", Toast.LENGTH_SHORT).show();
                } else if (yearTxt.equalsIgnoreCase("select")) {
                    Toast.makeText(getApplicationContext(), "Select year", Toast.LENGTH_SHORT).show();
                } else if (selectedBillEntryComponent != null) {

                    // Component code "5" goes to LTAActivity, every other code to
                    // GetBillsValuesActivity; both receive the same five extras, including the
                    // component object itself.
                    if(selectedBillEntryComponent.componentCode.equals("5")){
                        Intent myIntent = new Intent(ComponentActivity.this, LTAActivity.class);
                        myIntent.putExtra("title", componentTxt);
                        myIntent.putExtra("month", monthTxt);
                        myIntent.putExtra("year", yearTxt);
                        myIntent.putExtra("monthInNumber", monthTxtInNumber);
                        myIntent.putExtra("component", selectedBillEntryComponent);
                        startActivity(myIntent);
                    }else{
                        Intent myIntent = new Intent(ComponentActivity.this, GetBillsValuesActivity.class);
                        myIntent.putExtra("title", componentTxt);
                        myIntent.putExtra("month", monthTxt);
                        myIntent.putExtra("year", yearTxt);
                        myIntent.putExtra("monthInNumber", monthTxtInNumber);
                        myIntent.putExtra("component", selectedBillEntryComponent);
                        startActivity(myIntent);
                    }



                }else{
                    Toast.makeText(getApplicationContext(), "Select Component", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Starts the request chain: status, then components, then periods.
        checkBillEntryStatusCheck();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close the screen when the action bar's up button is pressed
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Other menu items still go to the base implementation.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Assigned in onCreate before any request starts, so the success callbacks can notify it.
     */
    BillEntryComponentAdapter componentAdapter;

    /**
     * Fetches a JSON object whose "results" array lists periods with year, month and
     * month_in_number, and groups them by year into periods before listing the years.
     */
    private void getPeriodDetails() {
        try {

            Network.getRequest(ComponentActivity.this,
                    "https://mapps.company.example/apps/ios/choicepay/bill_summary_period1.txt",
                    new INetwork() {
                        @Override
                        public void success(Object success) {

                            try {
                                JSONObject temp = new JSONObject(success.toString());
                                JSONArray results = temp.getJSONArray("results");

                                for (int i = 0; i < results.length(); i++) {

                                    JSONObject each = results.getJSONObject(i);
                                    // Entries sharing a year are appended in response order, e.g.
                                    // two entries for year X with months M1 then M2 give periods X
                                    // -> [M1, M2].
                                    if (periods.containsKey(each.optString("year"))) {
                                        ArrayList<Period> t = periods.get(each.optString("year"));
                                        t.add(new Period(each.optString("year"), each.optString("month"), each.optString("month_in_number")));
                                        periods.put(each.optString("year"), t);

                                    } else {
                                        ArrayList<Period> t = new ArrayList<>();
                                        t.add(new Period(each.optString("year"), each.optString("month"), each.optString("month_in_number")));
                                        periods.put(each.optString("year"), t);
                                    }
                                }

                                // Years are appended after the placeholder in HashMap iteration
                                // order, which does not follow the response order.
                                for (Map.Entry<String, ArrayList<Period>> entry : periods.entrySet()) {
                                    year.add(entry.getKey());
                                }
                                yearAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                // A parse failure shows a toast; any years already grouped stay in
                                // periods but are not added to the year list.
                                Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void fail(String fail) {

                        }
                    });

        } catch (Exception e) {
            Log.d("error", e.toString());
        }
    }

    /**
     * Posts the encrypted employee id and reads Status from the first array element: "open" in any
     * case enables Go with the accent colour, any other value disables it and greys it.
     */
    private void checkBillEntryStatusCheck() {
        try {

            JSONObject obj = new JSONObject();
            obj.put("EmpId", Utils.encrypt(Utility.getEmpID(ComponentActivity.this)));

            Network.postStringReqWithDialog(ComponentActivity.this,
                    "https://CPBillEntryAPI.example/api/BillEntry/BillEntryStatus", obj.toString(),
                    new INetwork() {
                        @Override
                        public void success(Object success) {
                            try {
                                JSONArray array = new JSONArray((String) success);
                                // An empty array throws here; the exception is caught, a toast
                                // shown, and Go keeps its layout state.
                                JSONObject temp = array.getJSONObject(0);
                                if(temp.optString("Status").equalsIgnoreCase("open")){
                                    go.setEnabled(true);
                                    go.setBackgroundColor(ContextCompat.getColor(ComponentActivity.this, R.color.colorAccent));
                                }else{
                                    go.setEnabled(false);
                                    go.setBackgroundColor(ContextCompat.getColor(ComponentActivity.this, R.color.colorGrey));
                                }
                            }
                            catch (Exception e){
                                Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            // Sits outside the try, so components are requested after any
                            // successful response, even one that failed to parse; the chain only
                            // continues from success.
                            getBillEntryComponents();
                        }

                        @Override
                        public void fail(String fail) {

                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the same encrypted id to the component endpoint and rebuilds billEntryComponent from
     * each array element's code, name, eligible and due amounts.
     */
    private void getBillEntryComponents() {
        try {

            JSONObject obj = new JSONObject();
            obj.put("EmpId", Utils.encrypt(Utility.getEmpID(ComponentActivity.this)));

            Network.postStringReqWithDialog(ComponentActivity.this,
                    "https://CPBillEntryAPI.example/api/BillEntry/BillEntryComponent", obj.toString(),
                    new INetwork() {
                        @Override
                        public void success(Object success) {
                            try {
                                // Cleared first so a repeated response replaces the list instead
                                // of appending to it.
                                billEntryComponent.clear();
                                JSONArray array = new JSONArray((String) success);
                                for (int j = 0; j < array.length(); j++) {
                                    // Each element must be a JSON object; anything else throws a
                                    // ClassCastException, which is caught below with the rest.
                                    JSONObject object = (JSONObject) array.get(j);
                                    BillEntryComponent component = new BillEntryComponent();
                                    component.componentCode = object.optString("ComponentCode");
                                    component.componentName = object.optString("ComponentName");
                                    component.eligibleAmount = object.optString("EligibleAmount");
                                    component.dueAmount = object.optString("DueAmount");
                                    billEntryComponent.add(component);
                                }
                                componentAdapter.notifyDataSetChanged();
                                // Periods are requested only after the components parse without
                                // error, so a parse failure here also leaves the year list with
                                // just its placeholder.
                                getPeriodDetails();
                            }
                            catch (Exception e){
                                Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void fail(String fail) {

                        }

                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
