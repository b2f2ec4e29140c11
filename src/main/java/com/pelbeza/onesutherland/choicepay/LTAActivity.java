/*
 * Checks whether a chosen date range qualifies for an LTA bill claim and, if it does, lets the
 * user go on to the bill screen. The user picks start and end dates, which are kept in two
 * calendars and shown as dd-MMM-yyyy text. Pressing Go posts that text with the employee id to the
 * server, turns the returned array into Attendance rows and passes them to displayResults.
 * displayResults lists each row and enables the submit button only when more than two rows came
 * back, at least one has status Leave and none has status Present. The submit button opens
 * GetBillsValuesActivity with this screen's own extras.
 */
package com.pelbeza.onesutherland.choicepay;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.model.Attendance;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LTAActivity extends BaseActivity implements View.OnClickListener {

    LayoutInflater inflater;
    /**
     * resultContainer wraps the list, and results receives one inflated row per attendance record.
     */
    LinearLayout resultContainer, results;
    TextView notes;
    TextInputEditText startDate, endDate;
    /**
     * Hold the last picked dates and start at the current date, so each picker reopens on the
     * previous choice.
     */
    Calendar startCalendar, endCalendar;
    DatePickerDialog.OnDateSetListener startDatePicker, endDatePicker;
    /**
     * submitLTABtn is enabled or disabled only by displayResults after a search returns rows.
     */
    Button goBtn, submitLTABtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lta);

        try {
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getIntent().getExtras().getString("title"));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Used by displayResults to build one row view per attendance record.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notes = findViewById(R.id.notes);

        resultContainer = findViewById(R.id.resultContainer);
        results = findViewById(R.id.results);

        goBtn = findViewById(R.id.goBtn);
        submitLTABtn = findViewById(R.id.submitLTABill);

        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);

        // All four clicks go to onClick, which tells them apart by view id.
        goBtn.setOnClickListener(this);
        submitLTABtn.setOnClickListener(this);

        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);

        startCalendar = Calendar.getInstance();
        // DatePicker months are zero-based, like Calendar.MONTH, so the value is stored without
        // adjustment before the field text is refreshed.
        startDatePicker = (view, year, monthOfYear, dayOfMonth) -> {
            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, monthOfYear);
            startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateStartLabel();
        };
        endCalendar = Calendar.getInstance();
        endDatePicker = (view, year, monthOfYear, dayOfMonth) -> {
            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, monthOfYear);
            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEndLabel();
        };
    }

    /**
     * Reads the range from the two text fields rather than the calendars, so a date never picked
     * is sent as whatever text its field holds; a failure while building the request is only
     * logged.
     */
    private void getLTALeaveList() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The employee id is trimmed before encryption, and each value is encrypted on its
            // own.
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(this).trim()));
            // The dates are sent as the displayed "dd-MMM-yyyy" text, with the English month
            // abbreviation the server reads whatever the device's locale.
            jsonObject.put("StartDate", Utils.encrypt(startDate.getText().toString().trim()));
            jsonObject.put("EndDate", Utils.encrypt(endDate.getText().toString().trim()));

            String serializedPayload = jsonObject.toString();
            Network.postStringReqWithDialog(this, "https://billentry-api.example/api/BillEntry/LTAAttendance", serializedPayload, new INetwork() {
                @Override
                public void success(Object object) {
                    try {
                        ArrayList<Attendance> list = new ArrayList<>();
                        // Each element has to be a JSON object; anything else, or a reply that is
                        // not a string, throws and ends in the failure toast.
                        JSONArray array = new JSONArray((String) object);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonInnerObject = (JSONObject) array.get(i);

                            // Missing fields come back from optString as empty strings.
                            String EmployeeId = jsonInnerObject.optString("EmpId");
                            String AttendanceDate = jsonInnerObject.optString("AttendanceDate");
                            String Status = jsonInnerObject.optString("Status");

                            Attendance attendance = new Attendance(EmployeeId, AttendanceDate, Status);
                            list.add(attendance);
                        }
                        displayResults(list);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty list only shows a toast, leaving the previous rows, note and button state as they
     * were.
     */
    private void displayResults(ArrayList<Attendance> list) {
        if (list.size() > 0) {
            resultContainer.setVisibility(View.VISIBLE);
            // Old rows are removed first, so each search replaces the list instead of appending to
            // it.
            results.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                View view = inflater.inflate(R.layout.inflate_lta_item, null);

                TextView employeeID = view.findViewById(R.id.employeeID);
                TextView attendanceDate = view.findViewById(R.id.attendanceDate);
                TextView attendanceStatus = view.findViewById(R.id.attendanceStatus);

                employeeID.setText(list.get(i).empID);
                // The server's date text is reformatted for display.
                attendanceDate.setText(Utils.getDateFromServerDate(list.get(i).attendanceDate));
                attendanceStatus.setText(list.get(i).status);

                results.addView(view);
            }

            // check for personal leave exits
            boolean found = false;

            // A Present row sets found to false and ends the scan, so a Present anywhere makes the
            // range ineligible; otherwise found ends true if any row is Leave. Example: Leave,
            // Holiday, Leave gives true; Leave, Present, Leave stops at the second row with false;
            // three Holiday rows give false.
            search:
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).status.equalsIgnoreCase("Present")) {
                    found = false;
                    break search;
                }
                if (list.get(i).status.equalsIgnoreCase("Leave"))
                    found = true;
            }
            // Fewer than three rows fail whatever found holds; the count is of rows returned, not
            // of days in the range.
            if (list.size() > 2) {
                if (found) {
                    //eligible
                    notes.setText("Note : You are eligible to upload LTA bills");
                    notes.setTextColor(ContextCompat.getColor(this, R.color.green));

                    // Eligible path: the button becomes active and takes the accent colour.
                    submitLTABtn.setEnabled(true);
                    submitLTABtn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                } else {
                    notes.setText("Note : your selected dates should be more than 2 dates and 1 personal leave and should not present on between selected dates");
                    notes.setTextColor(ContextCompat.getColor(this, R.color.red_color));

                    // Ineligible path: the button is disabled and greyed out until a later search
                    // qualifies.
                    submitLTABtn.setEnabled(false);
                    submitLTABtn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGrey));
                }
            } else {
                notes.setText("Note : your selected dates should be more than 2 dates and 1 personal leave and should not present on between selected dates");
                notes.setTextColor(ContextCompat.getColor(this, R.color.red_color));

                submitLTABtn.setEnabled(false);
                submitLTABtn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGrey));
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please select different date", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBtn:
                getLTALeaveList();
                break;
            case R.id.submitLTABill:
                // Forwards this screen's own extras unchanged, including the serialized component
                // that GetBillsValuesActivity reads on start.
                Intent intent = new Intent(LTAActivity.this, GetBillsValuesActivity.class);
                intent.putExtra("title", getIntent().getExtras().getString("title"));
                intent.putExtra("month", getIntent().getExtras().getString("month"));
                intent.putExtra("year", getIntent().getExtras().getString("year"));
                intent.putExtra("monthInNumber", getIntent().getExtras().getString("monthInNumber"));
                intent.putExtra("component", getIntent().getExtras().getSerializable("component"));
                startActivity(intent);
                break;
            case R.id.startDate:
                DatePickerDialog startDialog = new DatePickerDialog(LTAActivity.this, startDatePicker, startCalendar.get(Calendar.YEAR),
                        startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                // The upper limit is the current moment, so future dates cannot be picked.
                startDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                startDialog.show();
                break;
            case R.id.endDate:
                DatePickerDialog endDialog = new DatePickerDialog(LTAActivity.this, endDatePicker, endCalendar.get(Calendar.YEAR),
                        endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
                endDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                endDialog.show();
                break;
        }
    }

    /**
     * Called after each start pick to rewrite the field from startCalendar in the same pattern as
     * the end field.
     */
    private void updateStartLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        startDate.setText(sdf.format(startCalendar.getTime()));
    }

    private void updateEndLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        endDate.setText(sdf.format(endCalendar.getTime()));
    }
}
