/*
 * Loads the tenant's submitted monthly rent entries for one tax declaration, shows them as an
 * editable table, and posts the edited entries back. onCreate reads decSICode from the intent and
 * calls fetchHRASubmittedDetails, which parses the reply into HRA objects in hraList and inflates
 * one row per entry into scrollablePart. The checkboxes copy a column of the first row down to the
 * others. The save button runs getValuesDynamically, which validates rows, writes their text into
 * the matching hraList objects and hands them to updateHRA. Row i of the table and element i of
 * hraList are paired only by position, so both must come from the same list in the same order.
 */
package com.pelbeza.onesutherland.incometax;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RentReceiptActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Each child is read as a TableRow whose children 0 to 5 are period, amount, residential
     * address, landlord name, landlord address and PAN; getValuesDynamically and setRentPaidValues
     * depend on that order.
     */
    TableLayout scrollablePart;
    /**
     * Filled by the fetch callback; getValuesDynamically later overwrites fields of its elements
     * in place by row index.
     */
    ArrayList<HRA> hraList;

    CheckBox rentPaidCheckbox, residentialCheckbox, landLordNameCheckbox, landLordAddressCheckbox, landloardPanCheckbox;

    String decSICode;

    Button saveBtn;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, but the item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tax_rent_receipt);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The launching intent must carry extras, because getExtras() returns null when there are
        // none; this value becomes the DecSlCode sent with the fetch.
        decSICode = getIntent().getExtras().getString("decSICode");
        hraList = new ArrayList<>();
        scrollablePart = findViewById(R.id.scrollablePart1);
        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        rentPaidCheckbox = findViewById(R.id.rentPaidCheckbox);
        rentPaidCheckbox.setOnCheckedChangeListener(this);
        residentialCheckbox = findViewById(R.id.residentialCheckbox);
        residentialCheckbox.setOnCheckedChangeListener(this);
        landLordNameCheckbox = findViewById(R.id.landLordNameCheckbox);
        landLordNameCheckbox.setOnCheckedChangeListener(this);
        landLordAddressCheckbox = findViewById(R.id.landLordAddressCheckbox);
        landLordAddressCheckbox.setOnCheckedChangeListener(this);
        landloardPanCheckbox = findViewById(R.id.landloardPanCheckbox);
        landloardPanCheckbox.setOnCheckedChangeListener(this);

        // Called last so that scrollablePart is already bound when the response callback builds
        // the table.
        fetchHRASubmittedDetails();
    }

    private void fetchHRASubmittedDetails() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(this)));
            jsonObject.put("DecSlCode", Utils.encrypt(decSICode));

            // Both identifiers go through Utils.encrypt before being placed in the request body.
            Network.postStringReqWithDialog(this, "https://taxapi.example/api/TaxDeclaration/HRADetail", jsonObject.toString(), new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        // The reply must be a JSON array string. optString gives "" for a missing
                        // key, and the text "null" for a JSON null, which createTable later blanks
                        // out.
                        JSONArray jsonArray = new JSONArray((String) response);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);

                            HRA hra = new HRA();
                            hra.empId = jo.optString("EmpId");
                            hra.decSlCode = jo.optString("DecSlCode");
                            hra.decDetailSlCode = jo.optString("DecDetailSlCode");
                            hra.componentCode = jo.optString("ComponentCode");
                            hra.period = jo.optString("Period");
                            hra.rentalAmount = jo.optString("RentalAmount");
                            hra.residentialAddress = jo.optString("ResidentialAddress");
                            hra.landLordName = jo.optString("LandLordName");
                            hra.landLordAddress = jo.optString("LandLordAddress");
                            hra.landLordPAN = jo.optString("LandLordPAN");

                            hraList.add(hra);
                        }

                        // An empty array leaves the layout's existing children untouched.
                        // Otherwise the old children are cleared first, so child i lines up with
                        // hraList element i.
                        if (!hraList.isEmpty()) {
                            scrollablePart.removeAllViews();
                            createTable(hraList);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String response) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DecSlCode is taken from the first element. With an empty list get(0) throws, the outer catch
     * only prints the trace, and nothing is sent.
     */
    private void updateHRA(final ArrayList<HRA> hraList) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(this)));
            jsonObject.put("DecSlCode", Utils.encrypt(hraList.get(0).decSlCode));
            jsonObject.put("IPAddress", "");
            jsonObject.put("NTLoginId", Utils.encrypt(Utility.getNTLogin(this)));


            // Every field of every row is encrypted separately into the UpdateHRA array; the
            // per-row empId and decSlCode are not sent.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < hraList.size(); i++) {
                JSONObject jo = new JSONObject();
                jo.put("DecDetailSlCode", Utils.encrypt(hraList.get(i).decDetailSlCode));
                jo.put("ComponentCode", Utils.encrypt(hraList.get(i).componentCode));
                jo.put("Period", Utils.encrypt(hraList.get(i).period));
                jo.put("RentalAmount", Utils.encrypt(hraList.get(i).rentalAmount));
                jo.put("ResidentialAddress", Utils.encrypt(hraList.get(i).residentialAddress));
                jo.put("LandLordName", Utils.encrypt(hraList.get(i).landLordName));
                jo.put("LandLordAddress", Utils.encrypt(hraList.get(i).landLordAddress));
                jo.put("LandLordPAN", Utils.encrypt(hraList.get(i).landLordPAN));

                jsonArray.put(jo);
            }
            jsonObject.put("UpdateHRA", jsonArray);

            Network.postStringReqWithDialog(this, "https://taxapi.example/api/TaxDeclaration/UpdateHRA", jsonObject.toString(), new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        JSONObject jsonObject1 = new JSONObject((String) response);

                        // Status is compared as the text "1", ignoring case. On success the
                        // server's message is toasted and the screen closes. Otherwise strMessage
                        // appears in an AlertBox and the screen stays open for another save. A
                        // missing Status key makes getString throw, which leads to the generic
                        // failure toast.
                        if (jsonObject1.getString("Status").equalsIgnoreCase("1")) {
                            Toast.makeText(getApplicationContext(), jsonObject1.getString("strMessage"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            new AlertBox(RentReceiptActivity.this).setMessage("Failure!!!", jsonObject1.getString("strMessage"))
                                    .setConfirmText("ok").setConfirmListener(new AlertBox.BoxInterface() {
                                @Override
                                public void clickListener(AlertBox alertBox) {

                                }
                            }).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String response) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the rows top to bottom and stops at the first row with an empty required field, so
     * only the rows before it are collected. isValid separates PAN errors, which already showed
     * their own toast, from empty-field stops, which get the generic toast below.
     */
    private void getValuesDynamically() {
        boolean isValid = true;
        ArrayList<HRA> hraArrayList = new ArrayList<>();
        for (int i = 0; i < scrollablePart.getChildCount(); i++) {

            TableRow tr = (TableRow) scrollablePart.getChildAt(i);

            TextView periodTV = (TextView) tr.getChildAt(0);
            EditText amountET = (EditText) tr.getChildAt(1);
            EditText residentialAddressET = (EditText) tr.getChildAt(2);
            EditText landLordNameET = (EditText) tr.getChildAt(3);
            EditText landLordAddressET = (EditText) tr.getChildAt(4);
            EditText panNoET = (EditText) tr.getChildAt(5);

            // Row i is paired with hraList element i. Fields of earlier rows are written into
            // these shared objects even when a later row fails.
            HRA hra = hraList.get(i);

            if (periodTV.getText().toString().trim().isEmpty()) {
                break;
            } else {
                hra.period = periodTV.getText().toString().trim();
            }

            if (amountET.getText().toString().trim().isEmpty()) {
                break;
            } else {
                hra.rentalAmount = amountET.getText().toString().trim();
            }

            if (residentialAddressET.getText().toString().trim().isEmpty()) {
                break;
            } else {
                hra.residentialAddress = residentialAddressET.getText().toString().trim();
            }

            if (landLordNameET.getText().toString().trim().isEmpty()) {
                break;
            } else {
                hra.landLordName = landLordNameET.getText().toString().trim();
            }

            if (landLordAddressET.getText().toString().trim().isEmpty()) {
                break;
            } else {
                hra.landLordAddress = landLordAddressET.getText().toString().trim();
            }


            try {
                // Landlord PAN is required above the monthly rent threshold
                if (Integer.parseInt(amountET.getText().toString().trim()) > 8333) {
                    if (panNoET.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "LandLord PAN is mandatory if rent amount is greater than Rs.8333", Toast.LENGTH_SHORT).show();
                        isValid = false;
                        break;
                    } else if (!Utils.isValidPanCardNo(panNoET.getText().toString().trim())) {
                        Toast.makeText(getApplicationContext(), "Please enter valid LandLord PAN no", Toast.LENGTH_SHORT).show();
                        isValid = false;
                        break;
                    } else {
                        hra.landLordPAN = panNoET.getText().toString().trim();
                    }
                } else {
                    hra.landLordPAN = panNoET.getText().toString().trim();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                break;
            }

            hraArrayList.add(hra);
        }

        // Example: with 12 rows and an empty amount in the fifth, the loop stops after 4, so 4
        // does not equal 12 and isValid is still true, which shows the toast. Only when all 12
        // rows pass is updateHRA called.
        if (scrollablePart.getChildCount() == hraArrayList.size()) {
            updateHRA(hraArrayList);
        } else if (isValid) {
            Toast.makeText(getApplicationContext(), "Please fill all fields", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one row per entry from the list passed in, which must be the same list
     * getValuesDynamically indexes. Children 1 to 5 are found here as TextView, but they are later
     * cast to EditText, so the row layout must declare them as EditText in column order.
     */
    private void createTable(ArrayList<HRA> hraList) {

        for (int i = 0; i < hraList.size(); i++) {

            // Inflated with no parent, so the layout_ attributes of the row's root are not applied
            // until addView attaches it.
            View view = LayoutInflater.from(this).inflate(R.layout.inflate_rent_receipt_row, null, false);

            TextView periodTV = view.findViewById(R.id.period);
            TextView amountET = view.findViewById(R.id.amount);

            // Numeric-only input keeps the later Integer.parseInt from meeting letters.
            amountET.setInputType(InputType.TYPE_CLASS_NUMBER);
            TextView residentialAddressET = view.findViewById(R.id.residentialAddress);

            TextView landLordNameET = view.findViewById(R.id.landlordName);

            TextView landLordAddressET = view.findViewById(R.id.landlordAddress);

            TextView panNoET = view.findViewById(R.id.landlordPan);

            // The text "null" produced by optString for a JSON null is shown as an empty cell.
            periodTV.setText(hraList.get(i).period.equalsIgnoreCase("null") ? "" : hraList.get(i).period);
            amountET.setText(hraList.get(i).rentalAmount.equalsIgnoreCase("null") ? "" : hraList.get(i).rentalAmount);
            residentialAddressET.setText(hraList.get(i).residentialAddress.equalsIgnoreCase("null") ? "" : hraList.get(i).residentialAddress);
            landLordNameET.setText(hraList.get(i).landLordName.equalsIgnoreCase("null") ? "" : hraList.get(i).landLordName);
            landLordAddressET.setText(hraList.get(i).landLordAddress.equalsIgnoreCase("null") ? "" : hraList.get(i).landLordAddress);
            panNoET.setText(hraList.get(i).landLordPAN.equalsIgnoreCase("null") ? "" : hraList.get(i).landLordPAN);

            scrollablePart.addView(view);
        }
    }

    /**
     * Builds a centred, bordered EditText whose minimum width is a percentage of the screen width.
     * For example, 25 percent of 1080 pixels gives 270; integer division drops any fraction.
     */
    public EditText makeTableRowWithText(String text, int widthInPercentage, int fixedHeight, boolean enable) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        EditText tv = new EditText(this);
        tv.setText(text);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        tv.setMinimumWidth((widthInPercentage * screenWidth) / 100);
        tv.setMinimumHeight(fixedHeight);
        tv.setBackground(ContextCompat.getDrawable(this, R.drawable.table_border));

        // Disabled cells still show their text but cannot be edited.
        if (!enable) {
            tv.setEnabled(false);
        }

        return tv;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.saveBtn) {
            getValuesDynamically();
        }
    }

    /**
     * Reacts only to checking. Unchecking neither undoes the copy nor copies again. The number
     * passed in is the child index of that column in every row, from 1 (amount) to 5 (PAN).
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            switch (compoundButton.getId()) {
                case R.id.rentPaidCheckbox:
                    setRentPaidValues(1);
                    break;
                case R.id.residentialCheckbox:
                    setRentPaidValues(2);
                    break;
                case R.id.landLordNameCheckbox:
                    setRentPaidValues(3);
                    break;
                case R.id.landLordAddressCheckbox:
                    setRentPaidValues(4);
                    break;
                case R.id.landloardPanCheckbox:
                    setRentPaidValues(5);
                    break;
                default:
                    break;
            }
        }
    }

    // Copies the chosen column of the first row into every following row
    private void setRentPaidValues(int checkBoxNo) {
        // Needs at least one row; with an empty table getChildAt(0) returns null. checkBoxNo
        // selects the same child index here and in the loop below.
        TableRow tr = (TableRow) scrollablePart.getChildAt(0);
        String value = "";
        if (checkBoxNo == 1) {
            value = ((EditText) tr.getChildAt(1)).getText().toString().trim();
        } else if (checkBoxNo == 2) {
            value = ((EditText) tr.getChildAt(2)).getText().toString().trim();
        } else if (checkBoxNo == 3) {
            value = ((EditText) tr.getChildAt(3)).getText().toString().trim();
        } else if (checkBoxNo == 4) {
            value = ((EditText) tr.getChildAt(4)).getText().toString().trim();
        } else if (checkBoxNo == 5) {
            value = ((EditText) tr.getChildAt(5)).getText().toString().trim();
        }

        // Starts at 1 so the first row is left as the source. Example: if the first row's amount
        // is 12000, checking rentPaidCheckbox sets 12000 in every later row. The copy is taken
        // once, so later edits to the first row do not spread.
        for (int j = 1; j < scrollablePart.getChildCount(); j++) {
            TableRow tr1 = (TableRow) scrollablePart.getChildAt(j);
            EditText editText = (EditText) tr1.getChildAt(checkBoxNo);
            editText.setText(value);
        }
    }

    /**
     * Holds one monthly entry as the raw strings from the server. Being a non-static inner class,
     * it can only be created through an activity instance, as the fetch callback does.
     */
    public class HRA {
        public String empId;
        public String decSlCode;
        public String decDetailSlCode;
        public String componentCode;
        public String period;
        public String rentalAmount;
        public String residentialAddress;
        public String landLordName;
        public String landLordAddress;
        public String landLordPAN;
    }

}
