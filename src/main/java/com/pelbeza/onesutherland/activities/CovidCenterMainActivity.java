/*
 * Drives a search screen for vaccination centers. It loads states into one spinner and the chosen
 * state's districts into a second. The user can then search by district or by a six-digit pincode,
 * each with its own optional date field. Every request goes through Network.getCowinRequest with
 * an INetwork callback whose success branch parses the JSON reply into Area or Center objects. The
 * center searches keep only sessions that report a capacity, drop centers left with no session,
 * and pass the list to CovidCenterActivity.
 */
package com.pelbeza.onesutherland.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.customtab.CustomTabActivityHelper;
import com.pelbeza.onesutherland.customtab.WebviewFallback;
import com.pelbeza.onesutherland.model.Area;
import com.pelbeza.onesutherland.model.Center;
import com.pelbeza.onesutherland.model.Sessions;
import com.pelbeza.onesutherland.model.Vaccine;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class is used to get state and district using API call and search by pincode
 */
public class CovidCenterMainActivity extends BaseActivity {
    /**
     * Holds the dd-MM-yyyy date for the district search. Only updateLabel writes it, and
     * findByDistrict sends today's date when it is blank.
     */
    EditText date;
    /**
     * Pincode text; the search button trims it and checks its length before findByPincode is
     * called.
     */
    EditText pincode;
    /**
     * Starts the district search once neither spinner shows its placeholder.
     */
    Button go;

    //district spinner
    ArrayList<Area> districtList = null;
    /**
     * Lists the districts of the state chosen in stateSpinner, fed from districtList through
     * districtAdapter.
     */
    Spinner districtSpinner;
    /**
     * Wraps districtList itself, so every change to that list must be followed by
     * notifyDataSetChanged for the spinner to redraw.
     */
    ArrayAdapter<Area> districtAdapter;
    /**
     * Code of the district last reported by the district listener. It starts as "-1", the same
     * code the placeholder entry carries.
     */
    String selectedDistrictCode = "-1";

    //pincode search
    EditText pincodeDate;
    /**
     * Starts findByPincode after the pincode text passes its empty and length checks.
     */
    Button pincodeSearch;

    //state spinner
    ArrayList<Area> stateList = null;
    /**
     * Shows stateList; choosing an entry here either refills the district spinner or resets it to
     * the placeholder.
     */
    Spinner stateSpinner;
    /**
     * Backed by stateList itself, which getStateList refills in place before notifying this
     * adapter.
     */
    ArrayAdapter<Area> stateAdapter;

    // activity's calendar and set default date
    Calendar myCalendar, pincodeCalendar;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen; every item, this one included, still goes to the
        // superclass, whose return value is used.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Initializing activity
     * <p>
     * Initializing all views and used call stateList for spinner
     *
     * @param bundle activity bundle
     */

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_covid_center);
        // The title comes from the launching intent's "title" extra. If that intent has no extras
        // the lookup throws, the exception is printed, and the up arrow stays enabled with the
        // default title.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                //noinspection ConstantConditions
                actionBar.setTitle(getIntent().getExtras().getString("title"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView textView = findViewById(R.id.bookingText);
        // LinkMovementMethod routes taps on the text to the ClickableSpan attached below; without
        // it the span is drawn but never receives clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        String text = "For Vaccination appointment booking [click here]";

        // Setting the text as SPANNABLE makes getText return a Spannable, which is why the
        // following cast succeeds and the span can be attached in place.
        textView.setText(text, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) textView.getText();
        // The span range comes from the bracket positions: "[" sits at index 36 and "]" at 47, so
        // the span runs from 36 to 48, the full length of the 48-character sentence. Rewording the
        // sentence keeps working as long as it has one pair of brackets.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {

                // Builds a custom tab with the app colors for the dark scheme, slide exit
                // animations, a back-arrow close icon and the page title shown. The helper then
                // opens the booking page, with a WebviewFallback instance passed along.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, new CustomTabColorSchemeParams.Builder()
                        .setNavigationBarColor(ContextCompat.getColor(CovidCenterMainActivity.this, R.color.white))
                        .setToolbarColor(ContextCompat.getColor(CovidCenterMainActivity.this, R.color.colorPrimary))
                        .setSecondaryToolbarColor(ContextCompat.getColor(CovidCenterMainActivity.this, R.color.colorPrimary))
                        .build());
                builder.setExitAnimations(CovidCenterMainActivity.this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                // The builder takes a Bitmap for the close icon, so IOUtils converts the drawable
                // resource first.
                builder.setCloseButtonIcon(IOUtils.getBitmapFromDrawable(CovidCenterMainActivity.this, R.drawable.ic_arrow_back_black_24dp));
                builder.setShowTitle(true);
                CustomTabsIntent customTabsIntent = builder.build();
                CustomTabActivityHelper.openCustomTab(CovidCenterMainActivity.this, customTabsIntent, Uri.parse("https://mapps.corp.example/EssentialEmployee/cowin_ass.html"), new WebviewFallback());

            }
        };

        // span covers "[click here]"
        spannable.setSpan(clickableSpan, text.indexOf("["), text.indexOf("]") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each calendar starts at the current moment and then keeps the last date picked in its
        // own dialog, so reopening a picker shows the previous choice.
        myCalendar = Calendar.getInstance();
        pincodeCalendar = Calendar.getInstance();

        date = findViewById(R.id.date);
        pincodeDate = findViewById(R.id.pincodeDate);
        pincode = findViewById(R.id.pincode_et);
        stateSpinner = findViewById(R.id.state_spinner);
        districtSpinner = findViewById(R.id.district_spinner);
        // Each list begins with one placeholder whose code is "-1" and whose name is "Select"; the
        // listeners and the go button recognise it by that name, ignoring case.
        stateList = new ArrayList<>();
        stateList.add(new Area("-1", "Select"));
        districtList = new ArrayList<>();
        districtList.add(new Area("-1", "Select"));


        go = findViewById(R.id.goBtn);
        pincodeSearch = findViewById(R.id.pincodeSearch);

        // Create an ArrayAdapter using the area list and a default spinner layout
        stateAdapter = new ArrayAdapter<>(CovidCenterMainActivity.this,
                android.R.layout.simple_spinner_item, stateList);
        // simple_spinner_item renders the closed spinner and simple_spinner_dropdown_item the open
        // list; each row shows the item's toString.
        stateAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);

        districtAdapter = new ArrayAdapter<>(CovidCenterMainActivity.this,
                android.R.layout.simple_spinner_item, districtList);
        districtAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        districtSpinner.setAdapter(districtAdapter);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a real state first moves the district spinner back to index 0, so a
                // district from the previous state is not left selected, then requests the new
                // districts. Picking the placeholder empties the district list down to the single
                // "Select" entry.
                Area area = (Area) parent.getAdapter().getItem(position);
                if (!area.name.equalsIgnoreCase("select")){
                    districtSpinner.setSelection(0);
                    getDistrictList(area.name_code);
                }else {
                    districtList.clear();
                    districtList.add(new Area("-1", "Select"));
                    districtAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the code of any entry chosen, "-1" for the placeholder included; the go
                // button checks the shown name, not this code.
                Area area = (Area) parent.getAdapter().getItem(position);
                selectedDistrictCode = area.name_code;


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // DatePicker months are zero-based like Calendar.MONTH, so the value is stored unchanged.
        // The MM pattern in updateLabel then prints it as 01 to 12.
        final DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        // Works like the district date listener but writes pincodeCalendar and the pincode date
        // field, so the two searches keep separate dates.
        final DatePickerDialog.OnDateSetListener datePickerPincode = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                pincodeCalendar.set(Calendar.YEAR, year);
                pincodeCalendar.set(Calendar.MONTH, monthOfYear);
                pincodeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updatePincodeDateLabel();
            }

        };

        date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on the date held in myCalendar, which is today until the user
                // picks one.
                DatePickerDialog dialog = new DatePickerDialog(CovidCenterMainActivity.this, datePicker, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // A minimum of one second before now blocks earlier days while leaving today
                // selectable.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });

        pincodeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(CovidCenterMainActivity.this, datePickerPincode, pincodeCalendar
                        .get(Calendar.YEAR), pincodeCalendar.get(Calendar.MONTH),
                        pincodeCalendar.get(Calendar.DAY_OF_MONTH));
                // Same lower limit as the district date, so neither search can ask for a past day.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is checked before district. Each check relies on the selected Area's
                // toString reading "Select" for the placeholder. Only when both are real does the
                // stored selectedDistrictCode reach findByDistrict.
                if (stateSpinner.getSelectedItem().toString().equalsIgnoreCase("select")) {
                    Toast.makeText(getApplicationContext(), "Select State", Toast.LENGTH_SHORT).show();
                } else if (districtSpinner.getSelectedItem().toString().equalsIgnoreCase("select")) {
                    Toast.makeText(getApplicationContext(), "Select District", Toast.LENGTH_SHORT).show();
                } else {
                    findByDistrict(selectedDistrictCode);
                }
            }
        });
        pincodeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text decides the case. Empty text shows "Enter pincode", and any
                // length other than six shows "Enter valid pincode" ("5600" is 4 characters).
                // Exactly six characters, such as " 560001 " trimmed to "560001", is sent.
                if (pincode.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), "Enter pincode", Toast.LENGTH_SHORT).show();
                } else if (pincode.getText().toString().trim().length() != 6) {
                    Toast.makeText(getApplicationContext(), "Enter valid pincode", Toast.LENGTH_SHORT).show();
                } else {
                    findByPincode(pincode.getText().toString().trim());
                }
            }
        });

        // Runs last in onCreate, so both adapters and all listeners exist before the state reply
        // is handled.
        getStateList();
    }

    /**
     * Method is used to update date selected and updating to date field
     */
    private void updateLabel() {
        // Formats myCalendar as dd-MM-yyyy in Locale.US, the pattern findByDistrict sends as its
        // date parameter; single-digit days and months get a leading zero.
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        date.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Method is used to update date selected and updating to pincode date field
     */
    private void updatePincodeDateLabel() {
        // Mirrors updateLabel for the pincode search, reading pincodeCalendar and writing
        // pincodeDate.
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        pincodeDate.setText(sdf.format(pincodeCalendar.getTime()));
    }

    /**
     * Method is used to get district list based on state selected
     *
     * @param state_id Selected State ID
     */
    private void getDistrictList(String state_id) {
        // The outer catch logs only exceptions raised while starting the request; errors in the
        // reply are caught inside success.
        try {

            //API call
            Network.getCowinRequest(CovidCenterMainActivity.this, "https://cdn-api.co-vin.in/api/v2/admin/location/districts/" + state_id, new INetwork() {
                @Override
                public void success(Object object) {
                    try {
                        // The reply must be a JSON object with a "districts" array; if the array
                        // is missing, getJSONArray throws and the failure toast is shown.
                        JSONObject object1 = new JSONObject(object.toString());
                        JSONArray district_list = object1.getJSONArray("districts");
                        // A non-empty array replaces the list with the placeholder followed by one
                        // Area per district_id and district_name. optString turns a missing key
                        // into an empty string instead of throwing. An empty array leaves the
                        // current entries in place.
                        if (district_list.length() > 0) {
                            districtList.clear();
                            districtList.add(new Area("-1", "Select"));
                            for (int i = 0; i < district_list.length(); i++) {
                                JSONObject jsonObject = district_list.getJSONObject(i);
                                Area area = new Area(jsonObject.optString("district_id"), jsonObject.optString("district_name"));
                                districtList.add(area);
                            }
                        }
                        // The adapter holds this same list object, so this call is what makes the
                        // spinner show the new entries.
                        districtAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                // The body is empty, so a failed request leaves the district list as it was and
                // shows nothing.
                @Override
                public void fail(String message) {

                }
            });

        } catch (Exception e) {
            Log.d("error", e.toString());
        }
    }

    /**
     * Method is used to get state list from API call
     */
    private void getStateList() {
        // Fills the state spinner; the outer catch covers only starting the request.
        try {

            //API call
            Network.getCowinRequest(CovidCenterMainActivity.this, "https://cdn-api.co-vin.in/api/v2/admin/location/states", new INetwork() {
                @Override
                public void success(Object object) {
                    try {
                        // States are parsed like districts: the placeholder first, then one Area
                        // per state_id and state_name, with nothing replaced when the array is
                        // empty.
                        JSONObject object1 = new JSONObject(object.toString());
                        JSONArray state_list = object1.getJSONArray("states");
                        if (state_list.length() > 0) {
                            stateList.clear();
                            stateList.add(new Area("-1", "Select"));
                            for (int i = 0; i < state_list.length(); i++) {
                                JSONObject jsonObject = state_list.getJSONObject(i);
                                Area area = new Area(jsonObject.optString("state_id"), jsonObject.optString("state_name"));
                                stateList.add(area);
                            }
                        }
                        // Called even when the list was left unchanged, in which case the spinner
                        // simply redraws the same entries.
                        stateAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                // As with districts, a failed request leaves the state list untouched.
                @Override
                public void fail(String message) {

                }
            });

        } catch (Exception e) {
            Log.d("error", e.toString());
        }
    }

    /**
     * Method is used to get Current date using date formatter
     *
     * @return Current date in String format
     */
    private String getCurrentDate() {
        // This produces the dd-MM-yyyy value sent when no date has been picked. Locale.US keeps
        // the digits ASCII, as in updateLabel.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    /**
     * Method is used to get available center from district code
     *
     * @param district_id Selected district ID
     */
    private void findByDistrict(String district_id) {
        // The date parameter is the trimmed date field when it has text, else today's date, both
        // dd-MM-yyyy. For example, district code 294 with a blank field sends district_id=294 and
        // today's date.
        try {
            //API call
            Network.getCowinRequest(CovidCenterMainActivity.this, "https://cdn-api.co-vin.in/api/v2/appointment/sessions/public/calendarByDistrict?district_id=" + district_id
                    + "&date=" + (date.getText().toString().trim().equalsIgnoreCase("") ? getCurrentDate() : date.getText().toString().trim()), new INetwork() {
                @Override
                public void success(Object object) {
                    try {
                        JSONObject object1 = new JSONObject(object.toString());
                        // A reply without a "centers" array throws here and ends in the failure
                        // toast.
                        JSONArray center_list = object1.getJSONArray("centers");
                        ArrayList<Center> centers = new ArrayList<>();
                        if (center_list.length() > 0) {
                            for (int i = 0; i < center_list.length(); i++) {
                                JSONObject jsonObject = center_list.getJSONObject(i);
                                Center center = new Center();
                                center.centerID = jsonObject.optString("center_id");
                                center.name = jsonObject.optString("name");
                                center.address = jsonObject.optString("address");
                                center.stateName = jsonObject.optString("state_name");
                                center.districtName = jsonObject.optString("district_name");
                                center.blockName = jsonObject.optString("block_name");
                                center.pinCode = jsonObject.optString("pincode");
                                // latLong joins the two coordinates with a comma, so lat 12.9 and
                                // long 77.6 give "12.9,77.6"; when both keys are missing the
                                // result is just ",".
                                center.latLong = jsonObject.optString("lat") + "," + jsonObject.optString("long");
                                center.from = jsonObject.optString("from");
                                center.to = jsonObject.optString("to");
                                center.feeType = jsonObject.optString("fee_type");

                                // vaccineList is assigned only when the center has a vaccine_fees
                                // array; otherwise the field keeps whatever Center gives it.
                                if (jsonObject.has("vaccine_fees")) {
                                    JSONArray vaccinFees = jsonObject.getJSONArray("vaccine_fees");
                                    center.vaccineList = new ArrayList<>();
                                    for (int j = 0; j < vaccinFees.length(); j++) {
                                        Vaccine vaccine = new Vaccine();
                                        vaccine.fee = vaccinFees.getJSONObject(j).optString("fee");
                                        vaccine.vaccineName = vaccinFees.getJSONObject(j).optString("vaccine");
                                        center.vaccineList.add(vaccine);
                                    }
                                }

                                center.sessionsList = new ArrayList<>();
                                // Read with getJSONArray, so a center without "sessions" throws.
                                // That ends the whole parse in the failure toast instead of
                                // skipping that one center.
                                JSONArray sessionArray = jsonObject.getJSONArray("sessions");
                                for (int j = 0; j < sessionArray.length(); j++) {
                                    JSONObject sessionObject = sessionArray.getJSONObject(j);
                                    // A session is kept only if its available_capacity text is
                                    // neither empty nor "0". optString returns "" for a missing
                                    // key, so capacity "12" is kept while "0" or no capacity is
                                    // dropped.
                                    if (!sessionObject.optString("available_capacity").equalsIgnoreCase("") && !sessionObject.optString("available_capacity").equalsIgnoreCase("0")) {
                                        Sessions sessions = new Sessions();
                                        sessions.sessionId = sessionObject.optString("session_id");
                                        sessions.date = sessionObject.optString("date");
                                        sessions.availableCapacity = sessionObject.optString("available_capacity");
                                        sessions.minAgeLimit = sessionObject.optString("min_age_limit");
                                        sessions.vaccine = sessionObject.optString("vaccine");
                                        sessions.availableDose1 = sessionObject.optString("available_capacity_dose1");
                                        sessions.availableDose2 = sessionObject.optString("available_capacity_dose2");
                                        // Each slot is stored as its string form; a kept session
                                        // without a slots array throws, as a missing sessions
                                        // array does.
                                        JSONArray slots = sessionObject.getJSONArray("slots");
                                        sessions.slots = new ArrayList<>();
                                        for (int k = 0; k < slots.length(); k++) {
                                            sessions.slots.add(slots.get(k).toString());
                                        }
                                        center.sessionsList.add(sessions);
                                    }
                                }

                                // A center is passed on only if at least one session survived the
                                // capacity filter.
                                if (center.sessionsList.size() > 0) {
                                    centers.add(center);
                                }
                            }
                            // An ArrayList extra goes through the Serializable overload, so Center
                            // and the objects it holds must be serializable for
                            // CovidCenterActivity to receive them.
                            Intent intent = new Intent(CovidCenterMainActivity.this, CovidCenterActivity.class);
                            intent.putExtra("listItems", centers);
                            startActivity(intent);
                        } else {
                            // Shown when the reply's centers array is empty.
                            Toast.makeText(getApplicationContext(), "There is no centers", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                // An unsuccessful request ends in this empty body, so no toast or navigation
                // follows.
                @Override
                public void fail(String message) {

                }
            });

        } catch (Exception e) {
            Log.d("error", e.toString());
        }

    }

    /**
     * Method is used to get available center from pincode
     *
     * @param pincode Entered pincode of area
     */
    private void findByPincode(String pincode) {
        // Builds the same query shape as findByDistrict, keyed by the pincode and the pincode date
        // field, with today's date when that field is blank.
        try {

            //API call
            Network.getCowinRequest(CovidCenterMainActivity.this, "https://cdn-api.co-vin.in/api/v2/appointment/sessions/public/calendarByPin?pincode=" + pincode
                    + "&date=" + (pincodeDate.getText().toString().trim().equalsIgnoreCase("") ? getCurrentDate() : pincodeDate.getText().toString().trim()), new INetwork() {
                @Override
                public void success(Object object) {
                    try {
                        JSONObject object1 = new JSONObject(object.toString());
                        // Parsing matches findByDistrict field for field, including the capacity
                        // filter and failure on a missing centers, sessions or slots array.
                        JSONArray center_list = object1.getJSONArray("centers");
                        ArrayList<Center> centers = new ArrayList<>();
                        if (center_list.length() > 0) {
                            for (int i = 0; i < center_list.length(); i++) {
                                JSONObject jsonObject = center_list.getJSONObject(i);
                                Center center = new Center();
                                center.centerID = jsonObject.optString("center_id");
                                center.name = jsonObject.optString("name");
                                center.address = jsonObject.optString("address");
                                center.stateName = jsonObject.optString("state_name");
                                center.districtName = jsonObject.optString("district_name");
                                center.blockName = jsonObject.optString("block_name");
                                center.pinCode = jsonObject.optString("pincode");
                                center.latLong = jsonObject.optString("lat") + "," + jsonObject.optString("long");
                                center.from = jsonObject.optString("from");
                                center.to = jsonObject.optString("to");
                                center.feeType = jsonObject.optString("fee_type");

                                if (jsonObject.has("vaccine_fees")) {
                                    JSONArray vaccinFees = jsonObject.getJSONArray("vaccine_fees");
                                    center.vaccineList = new ArrayList<>();
                                    for (int j = 0; j < vaccinFees.length(); j++) {
                                        Vaccine vaccine = new Vaccine();
                                        vaccine.fee = vaccinFees.getJSONObject(j).optString("fee");
                                        vaccine.vaccineName = vaccinFees.getJSONObject(j).optString("vaccine");
                                        center.vaccineList.add(vaccine);
                                    }
                                }

                                center.sessionsList = new ArrayList<>();
                                JSONArray sessionArray = jsonObject.getJSONArray("sessions");
                                for (int j = 0; j < sessionArray.length(); j++) {
                                    JSONObject sessionObject = sessionArray.getJSONObject(j);
                                    if (!sessionObject.optString("available_capacity").equalsIgnoreCase("") && !sessionObject.optString("available_capacity").equalsIgnoreCase("0")) {
                                        Sessions sessions = new Sessions();
                                        sessions.sessionId = sessionObject.optString("session_id");
                                        sessions.date = sessionObject.optString("date");
                                        sessions.availableCapacity = sessionObject.optString("available_capacity");
                                        sessions.minAgeLimit = sessionObject.optString("min_age_limit");
                                        sessions.vaccine = sessionObject.optString("vaccine");
                                        sessions.availableDose1 = sessionObject.optString("available_capacity_dose1");
                                        sessions.availableDose2 = sessionObject.optString("available_capacity_dose2");
                                        JSONArray slots = sessionObject.getJSONArray("slots");
                                        sessions.slots = new ArrayList<>();
                                        for (int k = 0; k < slots.length(); k++) {
                                            sessions.slots.add(slots.get(k).toString());
                                        }
                                        center.sessionsList.add(sessions);
                                    }
                                }

                                if (center.sessionsList.size() > 0) {
                                    centers.add(center);
                                }
                            }
                            // This search opens the list only when some center kept a session;
                            // otherwise it shows the same toast as an empty reply.
                            if (centers.size() > 0) {
                                Intent intent = new Intent(CovidCenterMainActivity.this, CovidCenterActivity.class);
                                intent.putExtra("listItems", centers);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "There is no centers", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "There is no centers", Toast.LENGTH_SHORT).show();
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
            Log.d("error", e.toString());
        }

    }

    /**
     * Method is used to search by latitude and longitude
     *
     * @param lat  latitude of location
     * @param lng  longitude of location
     */
    private void findByLatLong(String lat, String lng) {
        // Searches by coordinates passed as strings. The query has no date parameter, and the
        // reply is parsed into the same Center, Vaccine and Sessions objects.
        try {

            //API call
            Network.getCowinRequest(CovidCenterMainActivity.this, "https://cdn-api.co-vin.in/api/v2/appointment/centers/public/findByLatLong?lat=" + lat +
                    "&long=" + lng, new INetwork() {
                @Override
                public void success(Object object) {
                    try {
                        JSONObject object1 = new JSONObject(object.toString());
                        JSONArray center_list = object1.getJSONArray("centers");
                        ArrayList<Center> centers = new ArrayList<>();
                        if (center_list.length() > 0) {
                            for (int i = 0; i < center_list.length(); i++) {
                                JSONObject jsonObject = center_list.getJSONObject(i);
                                Center center = new Center();
                                center.centerID = jsonObject.optString("center_id");
                                center.name = jsonObject.optString("name");
                                center.address = jsonObject.optString("address");
                                center.stateName = jsonObject.optString("state_name");
                                center.districtName = jsonObject.optString("district_name");
                                center.blockName = jsonObject.optString("block_name");
                                center.pinCode = jsonObject.optString("pincode");
                                center.latLong = jsonObject.optString("lat") + "," + jsonObject.optString("long");
                                center.from = jsonObject.optString("from");
                                center.to = jsonObject.optString("to");
                                center.feeType = jsonObject.optString("fee_type");

                                if (jsonObject.has("vaccine_fees")) {
                                    JSONArray vaccinFees = jsonObject.getJSONArray("vaccine_fees");
                                    center.vaccineList = new ArrayList<>();
                                    for (int j = 0; j < vaccinFees.length(); j++) {
                                        Vaccine vaccine = new Vaccine();
                                        vaccine.fee = vaccinFees.getJSONObject(j).optString("fee");
                                        vaccine.vaccineName = vaccinFees.getJSONObject(j).optString("vaccine");
                                        center.vaccineList.add(vaccine);
                                    }
                                }

                                center.sessionsList = new ArrayList<>();
                                JSONArray sessionArray = jsonObject.getJSONArray("sessions");
                                for (int j = 0; j < sessionArray.length(); j++) {
                                    JSONObject sessionObject = sessionArray.getJSONObject(j);
                                    // The same capacity filter applies, so a center returned for
                                    // the coordinates still needs a session with capacity to be
                                    // listed.
                                    if (!sessionObject.optString("available_capacity").equalsIgnoreCase("") && !sessionObject.optString("available_capacity").equalsIgnoreCase("0")) {
                                        Sessions sessions = new Sessions();
                                        sessions.sessionId = sessionObject.optString("session_id");
                                        sessions.date = sessionObject.optString("date");
                                        sessions.availableCapacity = sessionObject.optString("available_capacity");
                                        sessions.minAgeLimit = sessionObject.optString("min_age_limit");
                                        sessions.vaccine = sessionObject.optString("vaccine");
                                        sessions.availableDose1 = sessionObject.optString("available_capacity_dose1");
                                        sessions.availableDose2 = sessionObject.optString("available_capacity_dose2");
                                        JSONArray slots = sessionObject.getJSONArray("slots");
                                        sessions.slots = new ArrayList<>();
                                        for (int k = 0; k < slots.length(); k++) {
                                            sessions.slots.add(slots.get(k).toString());
                                        }
                                        center.sessionsList.add(sessions);
                                    }
                                }

                                if (center.sessionsList.size() > 0) {
                                    centers.add(center);
                                }
                            }

                            // Opens the list whenever the reply held at least one center, as
                            // findByDistrict does.
                            Intent intent = new Intent(CovidCenterMainActivity.this, CovidCenterActivity.class);
                            intent.putExtra("listItems", centers);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "There is no centers", Toast.LENGTH_SHORT).show();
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
            // Only exceptions raised while starting the request land here and are logged under the
            // "error" tag.
            Log.d("error", e.toString());
        }
    }


}
