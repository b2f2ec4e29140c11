/*
 * Lets the employee view and edit the housing loan interest entries of one tax declaration, picked
 * by the decSICode extra. onCreate starts fetchHousingLoanDetails, whose success callback fills
 * the lists field; setValues then inflates one editable row per loan into loanBorrowedContainer.
 * addLayout appends blank rows, and each row's close button removes it while at least two remain.
 * On save, every row is validated in order and, only if all pass, turned into HousingLoan objects
 * that updateHousingLoanInterest encrypts field by field and posts.
 */
package com.pelbeza.onesutherland.incometax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.textfield.TextInputEditText;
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

public class LoanBorrowedActivity extends BaseActivity implements View.OnClickListener{
    LinearLayout loanBorrowedContainer;
    Button saveBtn, addMore;
    ScrollView scrollView;

    /**
     * Declaration serial code from the launching intent; it is sent only with the fetch, while the
     * save takes its DecSlCode from the fetched loans instead.
     */
    String decSICode;
    /**
     * Loans as fetched from the server, in response order; filled by the fetch and read by save
     * for the codes of its first element.
     */
    ArrayList<HousingLoan> lists;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the Up arrow, then still defers to the superclass for the return value.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_borrowed);

        try {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getExtras() must be non-null here because this line sits outside any try block; a
        // missing decSICode extra just leaves the field null.
        decSICode = getIntent().getExtras().getString("decSICode");
        lists = new ArrayList<>();
        loanBorrowedContainer = findViewById(R.id.loanBorrowedContainer);
        scrollView = findViewById(R.id.scrollView);
        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        addMore = findViewById(R.id.addMore);
        addMore.setOnClickListener(this);

        // The response arrives later on a callback, so fetched rows are added to the container
        // only after it is parsed.
        fetchHousingLoanDetails();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addMore:
                addLayout();
                break;
            case R.id.saveBtn:
                // Every row is sent with the first fetched loan's codes, so nothing is saved until
                // the fetch has brought at least one loan.
                if (lists.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                    break;
                }
                ArrayList<HousingLoan> list = new ArrayList<>();

                // Rows are checked in container order, which is display order, not the order of
                // lists, since rows can be added and removed.
                for (int i=0; i<loanBorrowedContainer.getChildCount(); i++){
                    View inflateView = loanBorrowedContainer.getChildAt(i);
                    TextInputEditText interestOnHousing = inflateView.findViewById(R.id.interestOnHousing);
                    TextInputEditText propertyAddress = inflateView.findViewById(R.id.propertyAddress);
                    TextInputEditText lenderName = inflateView.findViewById(R.id.lenderName);
                    TextInputEditText lenderAddress = inflateView.findViewById(R.id.lenderAddress);
                    TextInputEditText accountNumber = inflateView.findViewById(R.id.accountNumber);
                    TextInputEditText panNumber = inflateView.findViewById(R.id.permanentAccountNumber);

                    // Within a row, fields are checked top to bottom and only the first failing
                    // one gets an error; break leaves the for loop, so later rows are neither
                    // checked nor collected.
                    if (interestOnHousing.getText().toString().trim().isEmpty()){
                        interestOnHousing.setError("Please enter interest amount");
                        // getY is the row's top within the container, so the scroll view moves to
                        // bring the failing row into view.
                        scrollView.scrollTo(0, (int) inflateView.getY());
                        break;
                    }
                    else if (propertyAddress.getText().toString().trim().isEmpty()){
                        propertyAddress.setError("Please enter Property address");
                        scrollView.scrollTo(0, (int) inflateView.getY());
                        break;
                    }
                    else if (lenderName.getText().toString().trim().isEmpty()){
                        lenderName.setError("Please enter Lender name");
                        scrollView.scrollTo(0, (int) inflateView.getY());
                        break;
                    }
                    else if (lenderAddress.getText().toString().trim().isEmpty()){
                        lenderAddress.setError("Please enter Lender address");
                        scrollView.scrollTo(0, (int) inflateView.getY());
                        break;
                    }
                    else if (accountNumber.getText().toString().trim().isEmpty()){
                        accountNumber.setError("Please enter Account number");
                        scrollView.scrollTo(0, (int) inflateView.getY());
                        break;
                    }
                    else if (panNumber.getText().toString().trim().isEmpty()){
                        panNumber.setError("Please enter PAN no");
                        scrollView.scrollTo(0, (int) inflateView.getY());
                        break;
                    }
                    else if (!Utils.isValidPanCardNo(panNumber.getText().toString().trim())){
                        panNumber.setError("Please enter valid PAN no");
                        scrollView.scrollTo(0, (int) inflateView.getY());
                        break;
                    } else {
                        // Codes come from the first loan fetched from the server
                        HousingLoan saveData = new HousingLoan();
                        // So a blank row added through addMore gets the same DecDetailSlCode,
                        // DecSlCode and ComponentCode as the first fetched loan.
                        saveData.decDetailSlCode = lists.get(0).decDetailSlCode;
                        saveData.decSlCode = lists.get(0).decSlCode;
                        saveData.componentCode = lists.get(0).componentCode;
                        // The stored texts are untrimmed, so surrounding spaces that passed the
                        // trim check are sent as typed.
                        saveData.interestAmount = interestOnHousing.getText().toString();
                        saveData.propertyAddress = propertyAddress.getText().toString();
                        saveData.lenderName = lenderName.getText().toString();
                        saveData.lenderAddress = lenderAddress.getText().toString();
                        saveData.loanNo = accountNumber.getText().toString();
                        saveData.lenderPAN = panNumber.getText().toString();

                        list.add(saveData);
                    }
                }

                // Only submit when every entry passed validation
                if (loanBorrowedContainer.getChildCount() == list.size()) {
                    // For example, with three rows where the second lacks a lender name, the first
                    // row is collected, the loop breaks at the second, list holds 1 against 3
                    // children, and nothing is posted.
                    updateHousingLoanInterest(list);
                }
                break;
        }
    }

    private void fetchHousingLoanDetails() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(this)));
            jsonObject.put("DecSlCode", Utils.encrypt(decSICode));

            String url = "https://taxapi.company.example/api/TaxDeclaration/HousingLoanDetail";

            // When this request fails, lists stays empty and no rows are inflated, so save stops
            // at its empty-lists check.
            Network.postStringReqWithDialog(this, url, jsonObject.toString(), new INetwork() {
                @Override
                public void success(Object responses) {
                    try {
                        // A non-array response throws into the catch below; an empty array adds
                        // nothing, and setValues then inflates no rows.
                        JSONArray array = new JSONArray((String) responses);

                        for (int i=0; i<array.length(); i++){
                            JSONObject obj = array.getJSONObject(i);
                            HousingLoan model = new HousingLoan();

                            // optString gives an empty string for absent keys, so every field is
                            // non-null, which setValues relies on when it calls equalsIgnoreCase.
                            model.empId = obj.optString("EmpId");
                            model.decSlCode = obj.optString("DecSlCode");
                            model.decDetailSlCode = obj.optString("DecDetailSlCode");
                            model.componentCode = obj.optString("ComponentCode");
                            model.interestAmount = obj.optString("InterestAmount");
                            model.propertyAddress = obj.optString("PropertyAddress");
                            model.lenderName = obj.optString("LenderName");
                            model.lenderAddress = obj.optString("LenderAddress");
                            model.loanNo = obj.optString("LoanNo");
                            model.lenderPAN = obj.optString("LenderPAN");

                            lists.add(model);
                        }

                        setValues();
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

    private void setValues() {
        for (int i=0; i<lists.size(); i++){
            HousingLoan model = lists.get(i);

            // Inflating with a null parent means the row root's layout_width and layout_height are
            // not applied as layout params; addView below supplies the container's defaults.
            View inflateView= LayoutInflater.from(this).inflate(R.layout.inflate_loan_borrow, null, false);

            TextInputEditText interestOnHousing = inflateView.findViewById(R.id.interestOnHousing);
            TextInputEditText propertyAddress = inflateView.findViewById(R.id.propertyAddress);
            TextInputEditText lenderName = inflateView.findViewById(R.id.lenderName);
            TextInputEditText lenderAddress = inflateView.findViewById(R.id.lenderAddress);
            TextInputEditText accountNumber = inflateView.findViewById(R.id.accountNumber);
            TextInputEditText panNumber = inflateView.findViewById(R.id.permanentAccountNumber);
            ImageButton closeBtn = inflateView.findViewById(R.id.closeBtn);

            // The listener captures inflateView, so each close button removes its own row; removal
            // is refused for the last remaining row, so save always has at least one row to
            // validate.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loanBorrowedContainer.getChildCount() <= 1){
                        Toast.makeText(getApplicationContext(), "Add at-least one loan detail", Toast.LENGTH_SHORT).show();
                    } else {
                        loanBorrowedContainer.removeView(inflateView);
                        loanBorrowedContainer.invalidate();
                    }
                }
            });

            // The server sends the text "null" for missing values
            interestOnHousing.setText(model.interestAmount.equalsIgnoreCase("null") ? "" : model.interestAmount);
            propertyAddress.setText(model.propertyAddress.equalsIgnoreCase("null") ? "" : model.propertyAddress);
            lenderName.setText(model.lenderName.equalsIgnoreCase("null") ? "" : model.lenderName);
            lenderAddress.setText(model.lenderAddress.equalsIgnoreCase("null") ? "" : model.lenderAddress);
            accountNumber.setText(model.loanNo.equalsIgnoreCase("null") ? "" : model.loanNo);
            panNumber.setText(model.lenderPAN.equalsIgnoreCase("null") ? "" : model.lenderPAN);

            loanBorrowedContainer.addView(inflateView);
        }
    }

    private void addLayout() {
        // A blank row with the same layout; its fields start empty, so save requires them all to
        // be filled before anything is sent.
        View inflateView= LayoutInflater.from(this).inflate(R.layout.inflate_loan_borrow, null, false);

        ImageButton closeBtn = inflateView.findViewById(R.id.closeBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loanBorrowedContainer.getChildCount() <= 1){
                    Toast.makeText(getApplicationContext(), "Add at-least one loan detail", Toast.LENGTH_SHORT).show();
                } else {
                    loanBorrowedContainer.removeView(inflateView);
                    loanBorrowedContainer.invalidate();
                }
            }
        });

        loanBorrowedContainer.addView(inflateView);
    }

    /**
     * The parameter shadows the field, so lists here means the validated rows built in onClick;
     * DecSlCode comes from its first element, which onClick copied from the first fetched loan.
     */
    private void updateHousingLoanInterest(ArrayList<HousingLoan> lists){
        try {
            JSONObject object = new JSONObject();
            object.put("EmpId", Utils.encrypt(Utility.getEmpID(this)));
            object.put("DecSlCode", Utils.encrypt(lists.get(0).decSlCode));
            object.put("IPAddress", "");

            JSONArray jsonArray = new JSONArray();

            // Each row becomes one object in UpdateHousingLoan, in container order, with every
            // value passed through Utils.encrypt.
            for (int i=0; i<lists.size(); i++){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("DecDetailSlCode", Utils.encrypt(lists.get(i).decDetailSlCode));
                jsonObject.put("ComponentCode", Utils.encrypt(lists.get(i).componentCode));
                jsonObject.put("InterestAmount", Utils.encrypt(lists.get(i).interestAmount));
                jsonObject.put("PropertyAddress", Utils.encrypt(lists.get(i).propertyAddress));
                jsonObject.put("LenderName", Utils.encrypt(lists.get(i).lenderName));
                jsonObject.put("LenderAddress", Utils.encrypt(lists.get(i).lenderAddress));
                jsonObject.put("LoanNo", Utils.encrypt(lists.get(i).loanNo));
                jsonObject.put("LenderPAN", Utils.encrypt(lists.get(i).lenderPAN));
                jsonArray.put(jsonObject);
            }

            object.put("UpdateHousingLoan", jsonArray);
            String url = "https://taxapi.company.example/api/TaxDeclaration/UpdateHousingLoan";

            Network.postStringReqWithDialog(this, url, object.toString(), new INetwork() {
                @Override
                public void success(Object responses) {
                    try {
                        JSONObject obj = new JSONObject((String) responses);
                        // getString throws if Status or strMessage is missing, which lands in the
                        // catch below; a Status of "1" shows the server's message and closes the
                        // screen, while any other value shows an alert and keeps the edits on
                        // screen.
                        if (obj.getString("Status").equalsIgnoreCase("1")) {
                            Toast.makeText(getApplicationContext(), obj.getString("strMessage"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            new AlertBox(LoanBorrowedActivity.this).setMessage("Failure!!!", obj.getString("strMessage")).setConfirmText("ok").setConfirmListener(new AlertBox.BoxInterface() {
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

    /**
     * Holds one loan's fields as strings; empId is filled by the fetch but not included in the
     * update request. As an inner class, each instance holds a reference to the activity.
     */
    public class HousingLoan{
        public String empId;
        public String decSlCode;
        public String decDetailSlCode;
        public String componentCode;
        public String interestAmount;
        public String propertyAddress;
        public String lenderName;
        public String lenderAddress;
        public String loanNo;
        public String lenderPAN;
    }
}
