/*
 * Shows an employee's mailing address, phone number and personal email from a remote JSON service,
 * and lets each one be changed through its own dialog that posts back to the same service. On
 * create, viewEmployeeDetails loads the saved values and the field labels. getCountryNames then
 * fills the country lists. When a state is saved, getStateNames fills the state lists before
 * setValues writes the read-only views; otherwise setValues runs right away. The dialogs read and
 * compare against the shared fields, and each update method writes those fields back only after
 * the service answers with statusCode "1". The address dialog's views are kept in fields so that a
 * country picked in the open dialog can relabel and refill it through getLabelsByCountry and
 * getStateNames.
 */
package com.pelbeza.onesutherland.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.model.ESSAddress;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ESSActivity extends BaseActivity {
    /**
     * Base address for every call here; each request appends an endpoint name such as
     * ViewEmployee, GetCountry, GetState or UpdateAddressDetails.
     */
    private static final String URL = "https://hr-portal.example/api/EncryptAPIController/";

    //account details
    EditText address, phoneNumber, emailAddress;
    /**
     * The two confirm views act as buttons that open the email and phone dialogs.
     */
    TextView emailEditConfirm,phoneEditConfirm;
    /**
     * Last values loaded from or accepted by the service. The dialogs compare new entries against
     * them so that an unchanged entry is closed without a request. state and country hold codes,
     * stateText holds the state's display name, and phone and phoneCode hold the two halves of the
     * stored number. The empty-string starts keep isEmpty and equals calls from meeting null
     * before the first load.
     */
    String personalEmail = "",phone = "",phoneCode = "",address1 = "",address2 = "",
            address3 = "",address4 = "",city = "",county = "",state = "",stateText = "",
            postal = "",country = "";

    //update address
    TextView address1LB, address2LB, address3LB, address4LB, cityLB, countyLB, postalLB, stateLB, countryLB;
    /**
     * Views of the address dialog that is open now. Each call to showAddressDialog inflates a
     * fresh layout and reassigns them, so the country callbacks always write into the latest
     * dialog.
     */
    EditText address1ET, address2ET,address3ET, address4ET, cityET, countyET,postalCodeET;
    Spinner stateSP,countrySP;
    /**
     * Each pair of lists runs in parallel: index i of a name list is the display text for index i
     * of its code list. Once loaded, index 0 of both is the "Select" placeholder. The adapters
     * wrap these same list objects, so clearing and refilling them followed by
     * notifyDataSetChanged updates the spinners.
     */
    ArrayList<String> stateName,stateCode,countryName,countryCode;
    ArrayAdapter<String> countryCodeAdapter, stateAdapter;
    /**
     * Lets only the first state load, started from getCountryNames, call setValues. Later state
     * loads come from a country picked in the dialog and must not rewrite the read-only views
     * before an update succeeds.
     */
    private boolean isFirstStateLoad = true;
    /**
     * Per-country captions for the address fields, taken from the service. An empty caption hides
     * its field in the dialog.
     */
    String address1Label = "",address2Label = "",address3Label = "",address4Label = "",
            cityLabel = "",stateLabel = "",postalLabel = "",countyLabel = "",countryLabel = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ess);
        try {
            // Title for the action bar, passed in by the screen that started this one.
            String title = getIntent().getExtras().getString("title");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }
            // The lists are created before the first network call, because the callbacks clear and
            // fill them.
            countryName = new ArrayList<>();
            countryCode = new ArrayList<>();
            stateName = new ArrayList<>();
            stateCode = new ArrayList<>();

            //personal data
            address = findViewById(R.id.address);
            address.setTextColor(ContextCompat.getColor(this,R.color.disable_color));
            address.setEnabled(false);
            phoneNumber = findViewById(R.id.phoneNumber);
            phoneNumber.setTextColor(ContextCompat.getColor(this,R.color.disable_color));
            phoneNumber.setEnabled(false);
            emailAddress = findViewById(R.id.emailAddress);
            emailAddress.setTextColor(ContextCompat.getColor(this,R.color.disable_color));
            emailAddress.setEnabled(false);
            emailEditConfirm = findViewById(R.id.emailEditConfirm);
            phoneEditConfirm = findViewById(R.id.phoneEditConfirm);

            // Each edit control opens a dialog that is prefilled from the shared fields.
            TextView addressEdit = findViewById(R.id.addressEdit);
            addressEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddressDialog();
                }
            });

            Button addressConfirm = findViewById(R.id.addressConfirm);
            addressConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // no action
                }
            });

            emailEditConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEmailDialog();
                }
            });


            phoneEditConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhoneDialog();
                }
            });

            // Starts the load chain: employee details, then countries, then states, then
            // setValues.
            viewEmployeeDetails();

        }catch (Exception e){
            // Any setup failure is only logged to Crashlytics, and the screen stays open with
            // whatever was set before the exception.
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Opens a dialog prefilled with the email now shown. The service is called only when a valid
     * entry differs from personalEmail.
     */
    private void showEmailDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Update Email Address");

            View viewInflated = getLayoutInflater().inflate(R.layout.inflate_update_email_address, null);
            EditText emailAddressET = viewInflated.findViewById(R.id.emailAddress);
            emailAddressET.setText(emailAddress.getText().toString().trim());
            builder.setView(viewInflated);
            // A null listener here, with the real one attached in onShow, stops the dialog from
            // closing on its own. A failed check can then leave it open with the error showing.
            builder.setPositiveButton("Update",null);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });


            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            // Not cancelable by back or outside touch, so only Cancel or a successful update
            // closes it.
            alertDialog.setCancelable(false);
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    // The positive button exists only after the dialog is shown, which is why it
                    // is looked up here.
                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (emailAddressET.getText().toString().trim().length() == 0) {
                                emailAddressET.setError("Enter personal email address");
                            }else if (!IOUtils.isValidEmail(emailAddressET.getText().toString().trim())) {
                                emailAddressET.setError("Enter valid personal email address");
                            }else if (!emailAddressET.getText().toString().trim().equals(personalEmail)){
                                // The dialog is passed on so that updateEmailAddress closes it
                                // only after the service reports success.
                                updateEmailAddress(emailAddressET.getText().toString().trim(),alertDialog);
                            }else {
                                alertDialog.dismiss();
                            }
                        }
                    });
                }
            });

            alertDialog.show();

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }


    /**
     * Opens a dialog prefilled with the split country code and number. A request is sent only when
     * both parts are filled and at least one of them differs from the saved values.
     */
    private void showPhoneDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Update Phone number");

            View viewInflated = getLayoutInflater().inflate(R.layout.inflate_update_phone_number, null);
            TextInputLayout phoneET = viewInflated.findViewById(R.id.phoneNumberTI);
            EditText phoneNumberET = viewInflated.findViewById(R.id.phoneNumber);
            EditText contryCodeET = viewInflated.findViewById(R.id.countryCode);
            // phoneCode and phone are both empty when the loaded number had no whitespace to split
            // on.
            contryCodeET.setText(phoneCode);
            phoneNumberET.setText(phone);
            builder.setView(viewInflated);
            builder.setPositiveButton("Update",null);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });


            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Both parts are trimmed before the checks and before they are sent.
                            String code = contryCodeET.getText().toString().trim();
                            String number = phoneNumberET.getText().toString().trim();
                            // The country code is checked first, so with both fields empty only
                            // the code shows an error.
                            if (code.isEmpty()) {
                                contryCodeET.setError("Enter country code");
                            }else if (number.isEmpty()) {
                                phoneNumberET.setError("Enter phone number");
                            }else if (!number.equals(phone) || !code.equals(phoneCode)){
                                updatePhoneNumber(number,code,alertDialog);
                            }else {
                                alertDialog.dismiss();
                            }
                        }
                    });
                }
            });

            alertDialog.show();

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * A field and its label are hidden whenever its label is empty. Hidden fields are skipped by
     * validation, and hidden county and postal are not read. Each call rewrites the text fields
     * from the saved values, so a country change in the open dialog replaces anything typed but
     * not yet saved. Country visibility is set in showAddressDialog, not here.
     */
    private void setAddressDialogValues() {
        address1LB.setText(address1Label);
        address2LB.setText(address2Label);
        address3LB.setText(address3Label);
        address4LB.setText(address4Label);
        cityLB.setText(cityLabel);
        countyLB.setText(countyLabel);
        stateLB.setText(stateLabel);
        countryLB.setText(countryLabel);
        postalLB.setText(postalLabel);

        address1ET.setText(address1);
        address2ET.setText(address2);
        address3ET.setText(address3);
        address4ET.setText(address4);
        cityET.setText(city);
        countyET.setText(county);
        postalCodeET.setText(postal);

        // equalsIgnoreCase("") matches only the empty string, so a caption of any length keeps its
        // field visible.
        address1ET.setVisibility(address1Label.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        address2ET.setVisibility(address2Label.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        address3ET.setVisibility(address3Label.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        address4ET.setVisibility(address4Label.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        cityET.setVisibility(cityLabel.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        countyET.setVisibility(countyLabel.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        postalCodeET.setVisibility(postalLabel.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);

        address1LB.setVisibility(address1Label.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        address2LB.setVisibility(address2Label.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        address3LB.setVisibility(address3Label.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        address4LB.setVisibility(address4Label.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        cityLB.setVisibility(cityLabel.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        countyLB.setVisibility(countyLabel.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        postalLB.setVisibility(postalLabel.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        stateLB.setVisibility(stateLabel.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        stateSP.setVisibility(stateLabel.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);


    }

    /**
     * Builds the address dialog from the saved values and labels. The country spinner, when shown,
     * can relabel and reload the same dialog. Update checks the visible fields and posts only when
     * something differs from the saved address.
     */
    private void showAddressDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Update Mailing Address");

            // A new view tree is inflated on each call, so the fields below always point at this
            // dialog's views.
            View viewInflated = getLayoutInflater().inflate(R.layout.inflate_update_address, null);
            address1LB = viewInflated.findViewById(R.id.address1LB);
            address2LB = viewInflated.findViewById(R.id.address2LB);
            address3LB = viewInflated.findViewById(R.id.address3LB);
            address4LB = viewInflated.findViewById(R.id.address4LB);
            cityLB = viewInflated.findViewById(R.id.cityLB);
            countyLB = viewInflated.findViewById(R.id.countyLB);
            stateLB = viewInflated.findViewById(R.id.stateLB);
            countryLB = viewInflated.findViewById(R.id.countryLB);
            postalLB = viewInflated.findViewById(R.id.postalLB);

            address1ET = viewInflated.findViewById(R.id.address1);
            address2ET = viewInflated.findViewById(R.id.address2);
            address3ET = viewInflated.findViewById(R.id.address3);
            address4ET = viewInflated.findViewById(R.id.address4);
            cityET = viewInflated.findViewById(R.id.city);
            countyET = viewInflated.findViewById(R.id.county);
            stateSP = viewInflated.findViewById(R.id.state);
            countrySP = viewInflated.findViewById(R.id.country);
            postalCodeET = viewInflated.findViewById(R.id.postalCode);

            // Must run after the lookups above, because it writes labels, text and visibility into
            // these views.
            setAddressDialogValues();

            // The adapter is set even while the spinner is hidden, so a country picked later
            // fills it with its states.
            stateAdapter = new ArrayAdapter<>(ESSActivity.this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, stateName);
            stateSP.setAdapter(stateAdapter);
            // setAddressDialogValues hides the spinner when the state label is empty, and Update
            // then reads no state from it.
            if (!stateLabel.equalsIgnoreCase("")){
                // The saved state code is looked up in stateCode; because the lists share indices,
                // selecting that position shows the matching name. With stateCode
                // ["Select","AL","AK"] and state "AK", s is 2 and the spinner shows stateName[2].
                int s = stateCode.indexOf(state);
                stateSP.setSelection(s);
            }
            // Country visibility is decided here because setAddressDialogValues does not touch the
            // country views.
            if (countryLabel.equalsIgnoreCase("")){
                countryLB.setVisibility(View.GONE);
                countrySP.setVisibility(View.GONE);
            }else {
                countryLB.setVisibility(View.VISIBLE);
                countrySP.setVisibility(View.VISIBLE);
                // The country adapter and listener are set up only when the country is shown.
                countryCodeAdapter = new ArrayAdapter<>(ESSActivity.this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, countryName);
                countrySP.setAdapter(countryCodeAdapter);
                countrySP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the "Select" placeholder, which loads nothing.
                        if (!countryName.get(position).equalsIgnoreCase("Select")){
                            // The saved country stays until Update succeeds.
                            String code = countryCode.get(position);
                            // A non-empty code fetches that country's labels and then its states.
                            // These rewrite this open dialog's captions, visibility, text and
                            // state list.
                            if(!code.isEmpty())
                                getLabelsByCountry(code,stateSP);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });
                // Same index scheme as the states: the saved country code's position in
                // countryCode selects its name in countryName.
                int c = countryCode.indexOf(country);
                countrySP.setSelection(c,true);
            }


            builder.setView(viewInflated);
            // The null listener is replaced in onShow, so the dialog stays open while a field
            // fails its check.
            builder.setPositiveButton("Update",null);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });


            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            // Only Cancel or a successful update closes the dialog.
            alertDialog.setCancelable(false);
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // Collects the entries. State, country, county and postal are read
                                // only from visible views; the others are read whether shown or
                                // not.
                                ESSAddress address = new ESSAddress();
                                address.address1 = address1ET.getText().toString().trim();
                                address.address2 = address2ET.getText().toString().trim();
                                address.address3 = address3ET.getText().toString().trim();
                                address.address4 = address4ET.getText().toString().trim();
                                address.city = cityET.getText().toString().trim();
                                // The spinner's display text and its code come from the same
                                // position, so state and stateCode always describe one entry.
                                if (stateSP.getVisibility() == View.VISIBLE) {
                                    address.state = stateSP.getSelectedItem().toString().trim();
                                    address.stateCode = stateCode.get(stateSP.getSelectedItemPosition());
                                }
                                if (countrySP.getVisibility() == View.VISIBLE) {
                                    address.country = countrySP.getSelectedItem().toString().trim();
                                    address.countryCode = countryCode.get(countrySP.getSelectedItemPosition());
                                }
                                // A hidden county or postal field is not read, even when it holds
                                // a saved value.
                                if (countyET.getVisibility() == View.VISIBLE)
                                    address.county = countyET.getText().toString().trim();
                                if (postalCodeET.getVisibility() == View.VISIBLE)
                                    address.postal = postalCodeET.getText().toString().trim();

                                // Checks run in this order: address1, city, county, state
                                // placeholder, country placeholder, postal. Each one applies only
                                // to a visible view, and the first failure shows its error and
                                // stops there.
                                if (address.address1.length() == 0 && address1ET.getVisibility() == View.VISIBLE) {
                                    address1ET.setError("Enter address1");
                                } else if (address.city.length() == 0 && cityET.getVisibility() == View.VISIBLE) {
                                    cityET.setError("Enter city");
                                } else if (address.county.length() == 0 && countyET.getVisibility() == View.VISIBLE) {
                                    countyET.setError("Enter county");
                                } else if (address.state.equalsIgnoreCase("Select") && stateSP.getVisibility() == View.VISIBLE) {
                                    // A spinner cannot show setError, so a missing state or
                                    // country is reported with a toast.
                                    Toast.makeText(getApplicationContext(), "Select state", Toast.LENGTH_SHORT).show();
                                } else if (address.country.equalsIgnoreCase("Select") && countrySP.getVisibility() == View.VISIBLE) {
                                    Toast.makeText(getApplicationContext(), "Select country", Toast.LENGTH_SHORT).show();
                                }else if (address.postal.length() == 0 && postalCodeET.getVisibility() == View.VISIBLE) {
                                    postalCodeET.setError("Enter postal");
                                } else if (!(address.address1.equals(ESSActivity.this.address1) && address.address2.equals(ESSActivity.this.address2)
                                        && address.address3.equals(ESSActivity.this.address3) && address.address4.equals(ESSActivity.this.address4)
                                        && address.city.equals(ESSActivity.this.city) && address.countryCode.equals(ESSActivity.this.country)
                                        && address.stateCode.equals(ESSActivity.this.state) && address.postal.equals(ESSActivity.this.postal)
                                        && address.county.equals(ESSActivity.this.county))) {
                                        // Reached when any field differs from the saved values.
                                        // State and country are compared by code, not by name. The
                                        // dialog closes only if the post succeeds.
                                        updateAddress(address, alertDialog);
                                } else {
                                    // Nothing changed, so the dialog closes without a request.
                                    alertDialog.dismiss();
                                }
                            }catch (Exception e){
                                // A failure while reading or checking is shown as a toast, and the
                                // dialog stays open.
                                Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            alertDialog.show();

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, closes this screen.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * First step of the load chain. It reads the saved address, phone, email and labels, then
     * hands on to getCountryNames. On a failed status it shows only the service's message and
     * stops the chain.
     */
    private void viewEmployeeDetails() {
        try {

            JSONObject postdata = new JSONObject();
            // The request names the signed-in account and employee; the helpers in Utility supply
            // both.
            postdata.put("NTID", Utility.getNTLogin(this));
            postdata.put("Password", "");
            postdata.put("EmpID", Utility.getEmpID(this));

            Network.postWithDialog(this, URL + "ViewEmployee", postdata, new INetwork() {
                @Override
                public void success(Object data) {
                    try {
                        Log.d("response", data.toString());
                        JSONObject response = (JSONObject)data;
                        // The service signals success with statusCode "1", compared as a string.
                        if (response.getString("statusCode").equalsIgnoreCase("1")){
                            JSONObject result = response.getJSONObject("result");
                            JSONObject details = result.getJSONObject("Details");
                            // org.json optString returns "" for a missing key, so these fields
                            // stay non-null for the later isEmpty and equals calls.
                            address1 = details.optString("Address1");
                            address2 = details.optString("Address2");
                            address3 = details.optString("Address3");
                            address4 = details.optString("Address4");
                            city = details.optString("City");
                            county = details.optString("County");
                            country = details.optString("Country");
                            postal = details.optString("Postal");
                            state = details.optString("State");
                            personalEmail = details.optString("EmailAddress");
                            phone = details.optString("PhoneNumber");
                            // "<code> <number>"
                            String[] splitPhone = phone.split("\\s",2);
                            // The split happens at the first whitespace only, and the part after
                            // it keeps just its digits. "+1 555-123-4567" gives phoneCode "+1" and
                            // phone "5551234567". A value with no whitespace clears both parts.
                            if (splitPhone.length > 1){
                                phoneCode = splitPhone[0];
                                phone = splitPhone[1].replaceAll("[^0-9]", "");
                            }else {
                                phoneCode = "";
                                phone = "";
                            }

                            // These are the labels for the saved country; getLabelsByCountry
                            // replaces them when another country is picked.
                            JSONObject labelObj = result.getJSONObject("Label");
                            address1Label = labelObj.optString("Address1");
                            address2Label = labelObj.optString("Address2");
                            address3Label = labelObj.optString("Address3");
                            address4Label = labelObj.optString("Address4");
                            cityLabel = labelObj.optString("City");
                            stateLabel = labelObj.optString("State");
                            postalLabel = labelObj.optString("Postal");
                            countyLabel = labelObj.optString("County");
                            countryLabel = labelObj.optString("Country");

                            // Countries load only after the details, because getCountryNames reads
                            // the state and country fetched above.
                            getCountryNames();
                        }else {
                            Toast.makeText(getApplicationContext(),response.getString("statusMessage"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String error) {
                }
            });
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }


    /**
     * Writes the summary views from the shared fields. The address joins the non-empty parts with
     * line breaks, and the state is shown by its display name stateText rather than its code.
     */
    private void setValues(){
        StringBuilder addressValue = new StringBuilder();
        if (!address1.isEmpty())
            addressValue.append(address1);
        if(!address2.isEmpty())
            addressValue.append("\n"+address2);
        if(!address3.isEmpty())
            addressValue.append("\n"+address3);
        if(!address4.isEmpty())
            addressValue.append("\n"+address4);
        if(!city.isEmpty())
            addressValue.append("\n"+city);
        if(!county.isEmpty())
            addressValue.append("\n"+county);
        // stateText is set by getStateNames or by a successful address update, and stays empty
        // until one of them runs.
        if(!stateText.isEmpty())
            addressValue.append("\n"+stateText);
        if(!country.isEmpty())
            addressValue.append("\n"+country);
        if(!postal.isEmpty())
            addressValue.append("\n"+postal);

        address.setText(addressValue);
        // The phone is shown as code, a space, and the number, matching the form split in
        // viewEmployeeDetails.
        phoneNumber.setText(phoneCode + " " + phone);
        emailAddress.setText(personalEmail);


    }

    /**
     * Posts a new country code and number. After success it stores the values as entered and
     * refreshes the summary line; otherwise it shows the service's message and leaves the dialog
     * open.
     */
    private void updatePhoneNumber(String number,String code,AlertDialog alertDialog) {
        try {

            JSONObject postdata = new JSONObject();
            postdata.put("NTID", "");
            postdata.put("Password", "");
            postdata.put("EmpID", Utility.getEmpID(this));
            postdata.put("CountryCode", code);
            // Only digits are sent: "(555) 123-4567" is posted as "5551234567", while phone
            // afterwards keeps the trimmed entry as typed.
            postdata.put("PhoneNumber", number.replaceAll("[^0-9]", ""));

            Network.postWithDialog(this, URL + "UpdatePhoneNO", postdata, new INetwork() {
                @Override
                public void success(Object data) {
                    try {
                        Log.d("response", data.toString());
                        JSONObject response = (JSONObject)data;
                        if (response.getString("statusCode").equalsIgnoreCase("1")){
                            // The dialog closes only on success, so the user can correct the entry
                            // after a rejected update.
                            if (alertDialog != null)
                                alertDialog.dismiss();
                            Toast.makeText(getApplicationContext(),response.getString("statusMessage"),Toast.LENGTH_SHORT).show();
                            // The shared fields change only after the service accepts the update,
                            // so later comparisons use the accepted values.
                            phone = number;
                            phoneCode = code;
                            phoneNumber.setText(phoneCode + " " + phone);
                        }else {
                            Toast.makeText(getApplicationContext(),response.getString("statusMessage"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String error) {
                }
            });
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Posts a new personal email. On success it closes the dialog and stores and shows the new
     * value; otherwise only the service's message is shown and the dialog stays open.
     */
    private void updateEmailAddress(String email,AlertDialog alertDialog) {
        try {

            JSONObject postdata = new JSONObject();
            postdata.put("NTID", "");
            postdata.put("Password", "");
            postdata.put("EmpID", Utility.getEmpID(this));
            postdata.put("Email", email);

            Network.postWithDialog(this, URL + "UpdateEmailAddress", postdata, new INetwork() {
                @Override
                public void success(Object data) {
                    try {
                        Log.d("response", data.toString());
                        JSONObject response = (JSONObject)data;
                        if (response.getString("statusCode").equalsIgnoreCase("1")){
                            if (alertDialog != null)
                                alertDialog.dismiss();
                            Toast.makeText(getApplicationContext(),response.getString("statusMessage"),Toast.LENGTH_SHORT).show();
                            // Updating personalEmail makes a later dialog with the same entry
                            // close without a request.
                            personalEmail = email;
                            emailAddress.setText(personalEmail);
                        }else {
                            Toast.makeText(getApplicationContext(),response.getString("statusMessage"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String error) {
                }
            });
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Posts the address with codes for country and state. On success it copies the entries into
     * the shared fields and redraws the summary through setValues.
     */
    private void updateAddress(ESSAddress essAddress, AlertDialog alertDialog) {
        try {

            JSONObject postdata = new JSONObject();
            postdata.put("NTID", Utility.getNTLogin(this));
            postdata.put("Password","");
            postdata.put("EmpID", Utility.getEmpID(this));
            // Country and State are sent as codes taken from the spinner positions, not as display
            // names.
            postdata.put("Country", essAddress.countryCode);
            postdata.put("Address1",essAddress.address1);
            postdata.put("Address2",essAddress.address2);
            postdata.put("Address3",essAddress.address3);
            postdata.put("Address4",essAddress.address4);
            postdata.put("City", essAddress.city);
            postdata.put("County",essAddress.county);
            postdata.put("Postal",essAddress.postal);
            postdata.put("State",essAddress.stateCode);

            Network.postWithDialog(this, URL + "UpdateAddressDetails", postdata, new INetwork() {
                @Override
                public void success(Object data) {
                    try {
                        Log.d("response", data.toString());
                        JSONObject response = (JSONObject)data;
                        if (response.getString("statusCode").equalsIgnoreCase("1")){
                            if (alertDialog != null)
                                alertDialog.dismiss();
                            Toast.makeText(getApplicationContext(),response.getString("statusMessage"),Toast.LENGTH_SHORT).show();
                            address1 = essAddress.address1;
                            address2 = essAddress.address2;
                            address3 = essAddress.address3;
                            address4 = essAddress.address4;
                            city = essAddress.city;
                            postal = essAddress.postal;
                            county = essAddress.county;
                            // country and state keep codes, as ViewEmployee's values are compared
                            // against codes, while stateText keeps the display name that setValues
                            // shows.
                            country = essAddress.countryCode;
                            state = essAddress.stateCode;
                            stateText = essAddress.state;
                            setValues();
                        }else {
                            Toast.makeText(getApplicationContext(),response.getString("statusMessage"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String error) {
                }
            });
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Called when a country is picked in the open address dialog. It loads that country's labels,
     * redraws the dialog, and then loads its states into the given spinner.
     */
    private void getLabelsByCountry(String code,Spinner stateSp) {
        try {

            JSONObject postdata = new JSONObject();
            postdata.put("CountryCode", code);
            Network.postWithDialog(this, URL + "GetLabelForEss", postdata, new INetwork() {
                @Override
                public void success(Object data) {
                    try {
                        JSONObject response = (JSONObject)data;
                        if (response.getString("statusCode").equalsIgnoreCase("1")){
                            JSONObject result = response.getJSONObject("result");
                            JSONObject labelObj = result.getJSONObject("LabelForEss");
                            // The labels are replaced in the shared fields, so the next dialog
                            // opened also uses the last picked country's labels.
                            address1Label = labelObj.optString("Address1");
                            address2Label = labelObj.optString("Address2");
                            address3Label = labelObj.optString("Address3");
                            address4Label = labelObj.optString("Address4");
                            cityLabel = labelObj.optString("City");
                            stateLabel = labelObj.optString("State");
                            postalLabel = labelObj.optString("Postal");
                            countyLabel = labelObj.optString("County");
                            countryLabel = labelObj.optString("Country");

                            // Redraws captions and visibility and resets the text fields to the
                            // saved values, as described on setAddressDialogValues.
                            setAddressDialogValues();
                            // States are fetched only after the labels, so the state spinner's
                            // visibility already matches the new state label when the list
                            // arrives.
                            getStateNames(code,stateSp);
                        }else {
                            Toast.makeText(getApplicationContext(),response.getString("statusMessage"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String error) {
                }
            });
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Loads the country list into the parallel lists, then either resolves the saved state's name
     * or goes straight to setValues.
     */
    private void getCountryNames() {
        JSONObject postdata = new JSONObject();
        Network.postWithDialog(this, URL + "GetCountry", postdata, new INetwork() {
            @Override
            public void success(Object data) {
                try {
                    // The lists are cleared before the status check, so a reply without statusCode
                    // "1" leaves them empty.
                    countryName.clear();
                    countryCode.clear();
                    Log.d("response", data.toString());
                    JSONObject response = (JSONObject)data;
                    if (response.getString("statusCode").equalsIgnoreCase("1")){
                        // The placeholder goes first in both lists, so a service entry at array
                        // index i lands at list index i + 1 in each.
                        countryName.add(0,"Select");
                        countryCode.add(0,"Select");
                        JSONArray countryArr = response.getJSONObject("result").getJSONArray("CountryDetails");
                        for (int i=0;i<countryArr.length();i++){
                            JSONObject obj = countryArr.getJSONObject(i);
                            countryCode.add(obj.getString("CountryCode"));
                            countryName.add(obj.getString("CountryDesc"));
                        }
                        // A null, empty or "NA" state has no name to look up, so the summary is
                        // written at once. Otherwise the saved country's states are loaded first
                        // so that stateText can be filled.
                        if (state != null && !state.equalsIgnoreCase("") && !state.equalsIgnoreCase("NA")) {
                            // No spinner is passed because no address dialog exists at this point
                            // in the load chain.
                            getStateNames(country, null);
                        }else {
                            setValues();
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(),response.getString("statusMessage"),Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }

            }

            @Override
            public void fail(String error) {

            }
        });
    }

    /**
     * Loads the state list for a country code into stateName and stateCode. It updates the spinner
     * when one is given, resolves stateText for the saved state, and on the first load writes the
     * summary.
     */
    private void getStateNames(String code,Spinner stateSp) {
        try {
            JSONObject postdata = new JSONObject();
            // This request names its key "Code", unlike the "CountryCode" key used by
            // GetLabelForEss.
            postdata.put("Code", code);
            Network.postWithDialog(this, URL + "GetState", postdata, new INetwork() {
                @Override
                public void success(Object data) {
                    try {
                        // Cleared before the status check, so a failed reply leaves only empty
                        // lists behind the adapter.
                        stateName.clear();
                        stateCode.clear();
                        Log.d("response", data.toString());
                        JSONObject response = (JSONObject)data;
                        if (response.getString("statusCode").equalsIgnoreCase("1")){
                            // The placeholder at index 0 of both lists keeps names and codes
                            // aligned, and it is what Update checks for as "Select".
                            stateName.add(0,"Select");
                            stateCode.add(0,"Select");
                            JSONArray stateArr = response.getJSONObject("result").getJSONArray("StateDetails");
                            for (int i=0;i<stateArr.length();i++){
                                JSONObject obj = stateArr.getJSONObject(i);
                                stateCode.add(obj.getString("StateCode"));
                                stateName.add(obj.getString("StateDesc"));
                            }

                            // The adapter exists only once the address dialog has been opened;
                            // notifying it makes the open spinner show the refilled list.
                            if (stateAdapter != null)
                                stateAdapter.notifyDataSetChanged();
                            // stateText is the display name at the saved code's position; code at
                            // index 3 gives the name at index 3. If the code is not in the new
                            // list, stateText keeps its previous value and the spinner goes back to
                            // "Select".
                            int s = stateCode.indexOf(state);
                            if (s != -1) {
                                stateText = stateName.get(s);
                                if (stateSp != null)
                                    stateSp.setSelection(s);
                            } else if (stateSp != null) {
                                stateSp.setSelection(0);
                            }

                        }
                        else {
                            Toast.makeText(getApplicationContext(),response.getString("statusMessage"),Toast.LENGTH_SHORT).show();
                        }
                        // Runs whatever the status, so the first load still fills the summary
                        // views when the state list could not be loaded, just without a state
                        // name.
                        if (isFirstStateLoad){
                            isFirstStateLoad = false;
                            setValues();
                        }

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }

                }

                @Override
                public void fail(String error) {

                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }
}
