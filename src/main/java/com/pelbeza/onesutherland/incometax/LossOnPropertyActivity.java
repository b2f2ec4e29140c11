/*
 * Shows, edits and saves the loss-on-property entries for one tax declaration. On start it posts
 * the employee id and declaration code to the server, turns the returned JSON array into
 * LossOnHousing records kept in list, and inflates one editable row per record, or one blank row
 * when none come back. Text watchers inside each row keep the derived amounts (net rental, repair,
 * total and a_b) in step while the user types, and setTotalValue adds every row's total into the
 * header. Save checks the rows top to bottom, builds one record per row, and sends them one
 * request at a time through callAPI and updateLossOnProperty, with nextRowIndex as the shared
 * cursor. The screen closes after the last success.
 */
package com.pelbeza.onesutherland.incometax;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the Add More and Save buttons. The per-row listeners (text
 * watchers and remove buttons) are anonymous classes created each time a row is inflated, and each
 * one captures that row's own fields.
 */
public class LossOnPropertyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header label that setValues fills from Utils.getFinancialYear, not from the fetched record.
     */
    TextView financialYear;
    Button saveBtn,addMore;
    /**
     * Holds one inflated row per entry. The save loop, setTotalValue and the remove buttons all
     * reach rows by child index, so the child order is both the order in which rows are sent and
     * the rowId each row gets.
     */
    LinearLayout lossPropertyContainer;
    /**
     * totalAmount shows the sum of every row's total field, rewritten by setTotalValue.
     */
    TextView totalAmount,employeeId;
    /**
     * Must be checked before any row is accepted at save time. The check runs inside the row loop,
     * so with the box unchecked the loop stops at the first row that passed all its field checks.
     */
    CheckBox declaration;
    /**
     * Cursor into the batch being saved. onClick resets it, callAPI and the success callback of
     * updateLossOnProperty read it, and each accepted response moves it forward by one.
     */
    int nextRowIndex = 0;
    private TextView employeeNo;
    ScrollView scrollView;
    /**
     * Both values come from the launching intent. decSICode is sent with the fetch, and place
     * becomes fillingPlace on every row sent at save time.
     */
    private String decSICode,place;
    /**
     * Records returned by the fetch. Their values only seed the rows, but the save path still
     * reads the declaration codes and owner PAN from the first element.
     */
    ArrayList<LossOnHousing> list;
    /**
     * The toolbar up arrow finishes the screen. The item is still passed to the superclass
     * afterwards, so its return value decides whether the event counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id= item.getItemId();
        if(id== android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The setup order matters. totalAmount, list and the row container must be assigned before
     * fetchLossOnHousingDetail runs, because its callback writes into all three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loss_on_property);

        // Enables the up arrow only when the theme supplies an action bar. Any exception here is
        // printed and setup carries on.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        totalAmount=findViewById(R.id.totalAmount);
        list=new ArrayList<>();
        // The caller must start this screen with an extras bundle. If getExtras() returns null,
        // this line throws and onCreate ends here, before any view is bound or the fetch is
        // started.
        decSICode = getIntent().getExtras().getString("decSICode");
        place = getIntent().getExtras().getString("place");

        declaration=findViewById(R.id.declaration);
        employeeNo =findViewById(R.id.employeeNo);
        financialYear = findViewById(R.id.financialYear);
        lossPropertyContainer =findViewById(R.id.lossPropertyContainer);
        saveBtn =findViewById(R.id.saveBtn);
        // Both buttons route to onClick below, which tells them apart by view id.
        saveBtn.setOnClickListener(this);

        scrollView=  findViewById(R.id.scrollView);

        addMore =findViewById(R.id.addMore);
        addMore.setOnClickListener(this);

        // Runs last, after every view is bound, so the response can inflate rows and fill the
        // header fields.
        fetchLossOnHousingDetail();
    }


    /**
     * Add More appends a blank row. Save checks every row and, only if all of them pass, starts
     * the one-row-at-a-time upload chain.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addMore:

            // Appends a blank row with its own watchers and remove button. Rows already on screen
            // are left untouched.
            addView();

                break;

            case R.id.saveBtn:

                // Every row is sent with the first fetched record's codes, so nothing is saved
                // until the fetch has brought at least one record.
                if (list.isEmpty()) {
                    // The early break leaves the switch case, so nothing is checked or sent.
                    Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Collects the records that passed every check. Submission below compares its size
                // with the row count, so a single failing row blocks the whole batch.
                ArrayList<LossOnHousing> listMain = new ArrayList<>();

                int i =0;
                // Each break inside this loop leaves the for loop, not the switch. The first
                // failing field therefore ends the scan, and later rows are neither checked nor
                // added to listMain.
                for (i = 0; i < lossPropertyContainer.getChildCount(); i++) {
                    View childView = lossPropertyContainer.getChildAt(i);

                    EditText tenantName=childView.findViewById(R.id.tenantName);
                    EditText propertyAddress=childView.findViewById(R.id.propertyAddress);
                    EditText lenderName=childView.findViewById(R.id.lenderName);
                    EditText lenderAddress=childView.findViewById(R.id.lenderAddress);
                    EditText loanAccount=childView.findViewById(R.id.loanAccountNumber);
                    EditText panNumber=childView.findViewById(R.id.panNumber);
                    EditText renatlIncome=childView.findViewById(R.id.renatlIncome);
                    EditText municipalTax=childView.findViewById(R.id.municipalTax);
                    ImageButton closeBtn=childView.findViewById(R.id.closeBtn);
                    EditText rentRepair=childView.findViewById(R.id.rentRepair);
                    EditText premiumPaid=childView.findViewById(R.id.premiumPaid);
                    EditText interestPaid=childView.findViewById(R.id.interestPaid);
                    EditText constructionInterestPaid=childView.findViewById(R.id.constructionInterestPaid);
                    EditText total=childView.findViewById(R.id.total);
                    EditText a_b=childView.findViewById(R.id.a_b);
                    EditText netRentalAmount=childView.findViewById(R.id.netRentalAmount);

                    // The record is filled before the checks run. It only reaches listMain when
                    // the final else branch is taken.
                    LossOnHousing lossOnHousing = new LossOnHousing();
                    // Every row carries the declaration code, detail code and owner PAN of the
                    // first fetched record, whatever row it came from.
                    lossOnHousing.decSlCode= list.get(0).decSlCode;
                    lossOnHousing.detSlCode= list.get(0).detSlCode;
                    lossOnHousing.empId = Utility.getEmpID(this);
                    lossOnHousing.financialYear = Utils.getFinancialYear();
                    lossOnHousing.ownerPAN= list.get(0).ownerPAN;
                    lossOnHousing.fillingDate = IOUtils.getCurrentDate(this);
                    lossOnHousing.fillingPlace = place;
                    // The row id is the row's current position in the container. With three rows
                    // on screen they go out as "0", "1" and "2", and removing a row shifts the ids
                    // of the rows below it.
                    lossOnHousing.rowId = String.valueOf(i);
                    lossOnHousing.ownerName =tenantName.getText().toString().trim();
                    lossOnHousing.propertyAddress =propertyAddress.getText().toString().trim();
                    lossOnHousing.lenderName =lenderName.getText().toString().trim();
                    lossOnHousing.lenderAddress =lenderAddress.getText().toString().trim();
                    lossOnHousing.loanNo =loanAccount.getText().toString().trim();
                    lossOnHousing.lenderPAN =panNumber.getText().toString().trim();
                    // Blank amounts are stored as "0". Most of these fields must also pass the
                    // non-empty checks below. Municipal tax, net rental and a_b are not checked,
                    // so, for example, a blank municipal tax goes out as "0".
                    lossOnHousing.rentalIncome =renatlIncome.getText().toString().trim().equals("")?"0":renatlIncome.getText().toString().trim();
                    lossOnHousing.municipalTax =municipalTax.getText().toString().trim().equals("")?"0":municipalTax.getText().toString().trim();
                    lossOnHousing.netRental =netRentalAmount.getText().toString().trim().equals("")?"0":netRentalAmount.getText().toString().trim();
                    lossOnHousing.repair =rentRepair.getText().toString().trim().equals("")?"0":rentRepair.getText().toString().trim();
                    lossOnHousing.premium =premiumPaid.getText().toString().trim().equals("")?"0":premiumPaid.getText().toString().trim();
                    lossOnHousing.incomeOrLossOnLetout =a_b.getText().toString().trim().equals("")?"0":a_b.getText().toString().trim();
                    lossOnHousing.intPaidDuringConstruction =constructionInterestPaid.getText().toString().trim().equals("")?"0":constructionInterestPaid.getText().toString().trim();
                    lossOnHousing.total =total.getText().toString().trim().equals("")?"0":total.getText().toString().trim();
                    lossOnHousing.housingLoan =interestPaid.getText().toString().trim().equals("")?"0":interestPaid.getText().toString().trim();

                    // Fields are checked in a fixed order. Only the first failing field gets an
                    // error message and a scroll, so the user fixes one problem per Save press.
                    if (tenantName.getText().toString().trim().isEmpty()){
                        tenantName.setError("Please enter Tenant name");
                        // Scrolls to the field's Y offset. getY is measured within the field's
                        // parent layout.
                        scrollView.scrollTo(0, (int)tenantName.getY());
                        break;
                    }else if (propertyAddress.getText().toString().trim().isEmpty()){
                        propertyAddress.setError("Please enter Property Address");
                        scrollView.scrollTo(0, (int)propertyAddress.getY());
                   break;
                    }
                    else if (lenderName.getText().toString().trim().isEmpty()){
                        lenderName.setError("Please enter Lender Name");
                        scrollView.scrollTo(0, (int)lenderName.getY());

                        break;

                    }
                    else if (lenderAddress.getText().toString().trim().isEmpty()){
                        lenderAddress.setError("Please enter Lender Address");
                        scrollView.scrollTo(0, (int)lenderAddress.getY());
                  break;
                    }
                    else if (loanAccount.getText().toString().trim().isEmpty()){
                        loanAccount.setError("Please enter Loan Number");
                        scrollView.scrollTo(0, (int)loanAccount.getY());
                      break;
                    }
                    else if (panNumber.getText().toString().trim().isEmpty()){
                        panNumber.setError("Please enter pan number");
                        scrollView.scrollTo(0, (int)panNumber.getY());
                   break;
                    }
                    else if (!Utils.isValidPanCardNo(panNumber.getText().toString().trim())) {
                        panNumber.setError("Please enter valid pan number");
                        scrollView.scrollTo(0, (int)panNumber.getY());
                        break;
                    }
                    else if (renatlIncome.getText().toString().trim().isEmpty()){
                        renatlIncome.setError("This field should not be empty");
                        scrollView.scrollTo(0, (int)renatlIncome.getY());

                  break;

                    }
                    else if (rentRepair.getText().toString().trim().isEmpty()){
                        rentRepair.setError("This field should not be empty");
                        scrollView.scrollTo(0, (int)rentRepair.getY());
                        break;
                    }
                    else if (premiumPaid.getText().toString().trim().isEmpty()){
                        premiumPaid.setError("This field should not be empty");
                        scrollView.scrollTo(0, (int)premiumPaid.getY());

                        break;
                    }
                    else if (interestPaid.getText().toString().trim().isEmpty()) {
                        interestPaid.setError("This field should not be empty");
                        scrollView.scrollTo(0, (int)interestPaid.getY());

                        break;
                    }
                    else if (constructionInterestPaid.getText().toString().trim().isEmpty()) {
                        constructionInterestPaid.setError("This field should not be empty");
                        scrollView.scrollTo(0, (int)constructionInterestPaid.getY());
                        break;
                    }
                    else if (total.getText().toString().trim().isEmpty()) {
                        total.setError("This field should not be empty");
                        scrollView.scrollTo(0, (int)total.getY());

                        break;

                    }
                    else  {
                        // This branch is reached only when every field of the current row has
                        // passed. The declaration decides whether the row is kept or the scan
                        // stops.
                        if(declaration.isChecked())
                            listMain.add(lossOnHousing);
                        else{

                            Toast.makeText(getApplicationContext(),"Please agree the declaration",Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                }

                // Submit only when every entry passed validation
                if (lossPropertyContainer.getChildCount() == listMain.size()) {
                   // nextRowIndex counts the rows already sent, and the success callback uses it
                   // to index listMain, so it must be zero before the chain starts.
                   nextRowIndex =0;
                    // From here on the batch is sent one request at a time. Each request starts
                    // only after the previous response reports success.
                    callAPI(listMain);
                }


                break;
        }
    }

    /**
     * Sends the row at nextRowIndex. The success callback then carries on from there, so callAPI
     * is only the entry point. With an empty list, 0 < 0 is false, nothing is sent and the screen
     * stays open.
     */
    private void callAPI(ArrayList<LossOnHousing> listMain) {
        if (nextRowIndex < listMain.size()) {
            // The whole batch is passed along so the callback can find the next row and tell when
            // the last one is done.
            updateLossOnProperty(listMain.get(nextRowIndex),listMain);
        }

    }

    /**
     * Asks the server for the records saved under this declaration. On success it fills list and
     * builds the rows through setValues. On failure nothing is built.
     */
    private void fetchLossOnHousingDetail() {

        try {

            JSONObject object = new JSONObject();

            // Each request value goes through Utils.encrypt before it is placed in the JSON body,
            // the same way updateLossOnProperty sends its fields.
            object.put("EmpId", Utils.encrypt(Utility.getEmpID(this)));
            object.put("DecSlCode", Utils.encrypt(decSICode));
            // RowId is sent as the fixed string "-1" rather than a row position.
            object.put("RowId", Utils.encrypt("-1"));

            // The body is sent as JSON text, and the outcome arrives through the INetwork
            // callbacks below.
            Network.postStringReqWithDialog(this, "https://taxapi.example/api/TaxDeclaration/LossOnHousingDetail", object.toString(), new INetwork() {

                @Override
                public void success(Object result) {

                    try {
                        // The response must be the text of a JSON array. A non-String result or
                        // bad JSON throws, lands in the catch below, and no rows are built.
                        JSONArray array=new JSONArray((String) result);

                        // Copies each array element into a record field by field. optString
                        // returns an empty string for a missing key, so a record never has null
                        // fields.
                        for (int i=0;i<array.length();i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            LossOnHousing lossOnHousing = new LossOnHousing();
                            lossOnHousing.detSlCode = jsonObject.optString("DetSlCode");
                            lossOnHousing.decSlCode = jsonObject.optString("DecSlCode");
                            lossOnHousing.empId = jsonObject.optString("EmpId");
                            lossOnHousing.financialYear = jsonObject.optString("FinancialYear");
                            lossOnHousing.ownerName = jsonObject.optString("OwnerName");
                            lossOnHousing.ownerPAN = jsonObject.optString("OwnerPAN");
                            lossOnHousing.propertyAddress =jsonObject.optString("PropertyAddress");
                            lossOnHousing.lenderName =jsonObject.optString("LenderName");
                            lossOnHousing.lenderAddress =jsonObject.optString("LenderAddress");
                            lossOnHousing.loanNo =jsonObject.optString("LoanNo");
                            lossOnHousing.lenderPAN =jsonObject.optString("LenderPAN");
                            lossOnHousing.rentalIncome =jsonObject.optString("RentalIncome");
                            lossOnHousing.municipalTax =jsonObject.optString("MunicipalTax");
                            lossOnHousing.netRental =jsonObject.optString("NetRental");
                            lossOnHousing.repair =jsonObject.optString("Repair");
                            lossOnHousing.premium =jsonObject.optString("Premium");
                            lossOnHousing.housingLoan =jsonObject.optString("HousingLoan");
                            lossOnHousing.incomeOrLossOnLetout =jsonObject.optString("IncomeOrLossOnLetout");
                            lossOnHousing.intPaidDuringConstruction =jsonObject.optString("IntPaidDuringConstruction");
                            lossOnHousing.total =jsonObject.optString("Total");
                            lossOnHousing.fillingDate =jsonObject.optString("FillingDate");
                            lossOnHousing.fillingPlace =jsonObject.optString("FillingPlace");
                            lossOnHousing.rowId =jsonObject.optString("RowId");

                            // Records are only appended. Because the fetch runs once from
                            // onCreate, list holds exactly one response.
                            list.add(lossOnHousing);
                        }

                        // An empty array still reaches setValues, which then adds a single blank
                        // row.
                        setValues(list);


                    } catch (Exception e) {
                        // Shows the raw exception text to the user. Rows added before the failure
                        // stay on screen.
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();

                    }
                }

                // A failed request builds no rows, so the container stays empty until the user
                // presses Add More.
                @Override
                public void fail(String error) {


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates one blank entry row and wires its watchers, then appends it. Typing rental income
     * 10000 and municipal tax 2000 gives net 8000 and repair 3000. Adding interest 5000 and
     * construction 1000 then gives total 9000 and a_b -1000.
     */
    private void addView() {
        // The row is inflated without a parent and attached only at the end, after all its
        // listeners are in place.
        View layoutView = LayoutInflater.from(this).inflate(R.layout.inflate_loss_on_property, null, false);


        // Every lookup below runs against this row's own view, so each row's watchers read and
        // write only that row's fields.
        ImageButton closeBtn=layoutView.findViewById(R.id.closeBtn);

        EditText rentRepair=layoutView.findViewById(R.id.rentRepair);
        EditText premiumPaid=layoutView.findViewById(R.id.premiumPaid);
        EditText interestPaid=layoutView.findViewById(R.id.interestPaid);
        EditText constructionInterestPaid=layoutView.findViewById(R.id.constructionInterestPaid);
        EditText total=layoutView.findViewById(R.id.total);
        EditText a_b=layoutView.findViewById(R.id.a_b);
        EditText netRentalAmount=layoutView.findViewById(R.id.netRentalAmount);
        EditText renatlIncome=layoutView.findViewById(R.id.renatlIncome);
        EditText municipalTax=layoutView.findViewById(R.id.municipalTax);

        // Rental income drives two fields. Net rental is written first, so when the repair change
        // cascades through total into a_b, the total watcher already sees the new net.
        renatlIncome.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // A blank municipal tax counts as 0, so typing rental income alone makes net
                    // rental equal to the rent.
                    String municipalTaxAmt = municipalTax.getText().toString().trim().equals("") ? "0" : municipalTax.getText().toString().trim();

                    String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                    // For example, rent 10000 and municipal tax 2000 gives net 8000. Text such as
                    // "-" or "." makes parseDouble throw, the catch prints it, and the derived
                    // fields keep their old values.
                    long amt = Math.round(Double.parseDouble(txt) - Double.parseDouble(municipalTaxAmt));

                    // Setting net rental fires no recalculation, because no watcher is attached to
                    // that field.
                    netRentalAmount.setText(String.valueOf(amt));

                    // Repair amount is 30% of the rental income
                    rentRepair.setText(String.valueOf(Math.round((Double.parseDouble(txt) *30)/100)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Changes net rental and a_b. Total does not depend on municipal tax, so this watcher sets
        // a_b directly instead of going through the total watcher.
        municipalTax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                    String rentalIncomeAmt = renatlIncome.getText().toString().trim().equals("") ? "0" : renatlIncome.getText().toString().trim();

                    // Municipal tax changes net rental, and with it a_b (net rental minus total).
                    // Total itself does not change, so the screen total stays as it is.
                    long amt = Math.round(Double.parseDouble(rentalIncomeAmt) - Double.parseDouble(txt));

                    netRentalAmount.setText(String.valueOf(amt));
                    String totalAmt = total.getText().toString().trim().equals("") ? "0" : total.getText().toString().trim();
                    // For example, net 8000 with total 9000 gives a_b -1000.
                    a_b.setText(String.valueOf(Math.round(amt - Double.parseDouble(totalAmt))));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Repair is one of the four parts of total, so any change to repair, whether typed or set
        // by the rental watcher, rebuilds total from all four parts.
        rentRepair.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                    String premium = premiumPaid.getText().toString().trim().equals("") ? "0" : premiumPaid.getText().toString().trim();
                    String interest = interestPaid.getText().toString().trim().equals("") ? "0" : interestPaid.getText().toString().trim();
                    String construction = constructionInterestPaid.getText().toString().trim().equals("") ? "0" : constructionInterestPaid.getText().toString().trim();


                    // For example, repair 3000, premium 0, interest 5000 and construction 1000
                    // gives total 9000, with each blank part counted as 0.
                    long amt = Math.round(Double.parseDouble(txt) + Double.parseDouble(premium)
                            + Double.parseDouble(interest) + Double.parseDouble(construction));

                    // Writing total fires the total watcher, which updates a_b and the header sum.
                    total.setText(String.valueOf(amt));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Same sum as the repair watcher, with the new interest text standing in for the interest
        // field.
        interestPaid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                    String repair = rentRepair.getText().toString().trim().equals("") ? "0" : rentRepair.getText().toString().trim();
                    String premium = premiumPaid.getText().toString().trim().equals("") ? "0" : premiumPaid.getText().toString().trim();

                    String construction = constructionInterestPaid.getText().toString().trim().equals("") ? "0" : constructionInterestPaid.getText().toString().trim();


                    long amt = Math.round(Double.parseDouble(repair) + Double.parseDouble(premium)
                            + Double.parseDouble(txt) + Double.parseDouble(construction));

                    total.setText(String.valueOf(amt));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Same sum again, with the new premium text in its place.
        premiumPaid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                    String repair = rentRepair.getText().toString().trim().equals("") ? "0" : rentRepair.getText().toString().trim();
                    String construction = constructionInterestPaid.getText().toString().trim().equals("") ? "0" : constructionInterestPaid.getText().toString().trim();
                    String interest = interestPaid.getText().toString().trim().equals("") ? "0" : interestPaid.getText().toString().trim();

                    long amt = Math.round(Double.parseDouble(repair) + Double.parseDouble(txt)
                            + Double.parseDouble(interest) + Double.parseDouble(construction));

                    total.setText(String.valueOf(amt));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Same sum again, with the new construction interest text in its place.
        constructionInterestPaid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                    String repair = rentRepair.getText().toString().trim().equals("") ? "0" : rentRepair.getText().toString().trim();
                    String premium = premiumPaid.getText().toString().trim().equals("") ? "0" : premiumPaid.getText().toString().trim();
                    String interest = interestPaid.getText().toString().trim().equals("") ? "0" : interestPaid.getText().toString().trim();


                    long amt = Math.round(Double.parseDouble(repair) + Double.parseDouble(premium)
                            + Double.parseDouble(interest) + Double.parseDouble(txt));

                    total.setText(String.valueOf(amt));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Total is the end of every cascade in the row. It sets a_b from the current net rental
        // and then recounts the header across all rows.
        total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                    String netRentalAmt = netRentalAmount.getText().toString().trim().equals("") ? "0" : netRentalAmount.getText().toString().trim();

                    // For example, net 8000 minus total 9000 gives a_b -1000, while a total of
                    // 6000 gives 2000.
                    long amt = Math.round(Double.parseDouble(netRentalAmt) - Double.parseDouble(txt));

                    a_b.setText(String.valueOf(amt));

                    // Runs on every change to any row's total, so the header always reflects what
                    // is on screen.
                    setTotalValue();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Removes this row unless it is the only one left. The container never drops below one row
        // through this button.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lossPropertyContainer.getChildCount() <= 1) {
                    Toast.makeText(getApplicationContext(), "Add at-least one loss on property", Toast.LENGTH_SHORT).show();
                } else {
                    // layoutView is the row this button belongs to, captured when the row was
                    // built, so the right row is removed even after other rows have been added or
                    // removed.
                    lossPropertyContainer.removeView(layoutView);
                    lossPropertyContainer.invalidate();
                }

                // Recounts after the click in both branches. When the last row was kept, the sum
                // is simply unchanged.
                setTotalValue();


            }
        });
        // The new row goes to the bottom, so it is also the last row sent and gets the highest
        // rowId.
        lossPropertyContainer.addView(layoutView);
    }


    /**
     * Builds one row per fetched record and fills it, or adds a single blank row when the list is
     * empty. Watchers are attached before any value is set, so filling a row triggers the same
     * cascades as typing.
     */
    private void setValues(ArrayList<LossOnHousing> list) {
        if (list.size() > 0) {
            for(int j =0;j<list.size();j++){

                LossOnHousing lossOnHousing =list.get(j);

                // Each record gets its own freshly inflated row, and the lambdas and anonymous
                // classes below capture that row's fields.
                View layoutView = LayoutInflater.from(this).inflate(R.layout.inflate_loss_on_property, null, false);

                EditText tenantName=layoutView.findViewById(R.id.tenantName);
                EditText propertyAddress=layoutView.findViewById(R.id.propertyAddress);
                EditText lenderName=layoutView.findViewById(R.id.lenderName);
                EditText lenderAddress=layoutView.findViewById(R.id.lenderAddress);
                EditText loanAccount=layoutView.findViewById(R.id.loanAccountNumber);
                EditText panNumber=layoutView.findViewById(R.id.panNumber);
                EditText renatlIncome=layoutView.findViewById(R.id.renatlIncome);
                EditText municipalTax=layoutView.findViewById(R.id.municipalTax);
                EditText rentRepair=layoutView.findViewById(R.id.rentRepair);
                EditText premiumPaid=layoutView.findViewById(R.id.premiumPaid);
                EditText interestPaid=layoutView.findViewById(R.id.interestPaid);
                EditText constructionInterestPaid=layoutView.findViewById(R.id.constructionInterestPaid);
                EditText total=layoutView.findViewById(R.id.total);
                EditText a_b=layoutView.findViewById(R.id.a_b);
                EditText netRentalAmount=layoutView.findViewById(R.id.netRentalAmount);

                // The same rental watcher as in addView. It fires when the stored rental income is
                // written below.
                renatlIncome.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            String municipalTaxAmt = municipalTax.getText().toString().trim().equals("") ? "0" : municipalTax.getText().toString().trim();

                            String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                            long amt = Math.round(Double.parseDouble(txt) - Double.parseDouble(municipalTaxAmt));

                            netRentalAmount.setText(String.valueOf(amt));

                            // Repair amount is 30% of the rental income
                            rentRepair.setText(String.valueOf(Math.round((Double.parseDouble(txt) *30)/100)));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                // Same as the addView municipal tax watcher.
                municipalTax.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                            String rentalIncomeAmt = renatlIncome.getText().toString().trim().equals("") ? "0" : renatlIncome.getText().toString().trim();

                            long amt = Math.round(Double.parseDouble(rentalIncomeAmt) - Double.parseDouble(txt));

                            netRentalAmount.setText(String.valueOf(amt));
                            String totalAmt = total.getText().toString().trim().equals("") ? "0" : total.getText().toString().trim();
                            a_b.setText(String.valueOf(Math.round(amt - Double.parseDouble(totalAmt))));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                // Same as the addView repair watcher. It fires both when the rental watcher
                // derives repair and when the stored repair is written.
                rentRepair.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {

                            String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                            String premium = premiumPaid.getText().toString().trim().equals("") ? "0" : premiumPaid.getText().toString().trim();
                            String interest = interestPaid.getText().toString().trim().equals("") ? "0" : interestPaid.getText().toString().trim();
                            String construction = constructionInterestPaid.getText().toString().trim().equals("") ? "0" : constructionInterestPaid.getText().toString().trim();


                            long amt = Math.round(Double.parseDouble(txt) + Double.parseDouble(premium)
                                    + Double.parseDouble(interest) + Double.parseDouble(construction));

                            total.setText(String.valueOf(amt));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                // Same as the addView interest watcher.
                interestPaid.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {

                            String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                            String repair = rentRepair.getText().toString().trim().equals("") ? "0" : rentRepair.getText().toString().trim();
                            String premium = premiumPaid.getText().toString().trim().equals("") ? "0" : premiumPaid.getText().toString().trim();

                            String construction = constructionInterestPaid.getText().toString().trim().equals("") ? "0" : constructionInterestPaid.getText().toString().trim();


                            long amt = Math.round(Double.parseDouble(repair) + Double.parseDouble(premium)
                                    + Double.parseDouble(txt) + Double.parseDouble(construction));

                            total.setText(String.valueOf(amt));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Kept in a local before being attached, with the same effect as the inline
                // watchers above.
                TextWatcher premiumWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {

                            String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                            String repair = rentRepair.getText().toString().trim().equals("") ? "0" : rentRepair.getText().toString().trim();
                            String construction = constructionInterestPaid.getText().toString().trim().equals("") ? "0" : constructionInterestPaid.getText().toString().trim();
                            String interest = interestPaid.getText().toString().trim().equals("") ? "0" : interestPaid.getText().toString().trim();

                            long amt = Math.round(Double.parseDouble(repair) + Double.parseDouble(txt)
                                    + Double.parseDouble(interest) + Double.parseDouble(construction));

                            total.setText(String.valueOf(amt));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };

                premiumPaid.addTextChangedListener(premiumWatcher);

                // Same as the addView construction interest watcher.
                TextWatcher constructionInterestWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {

                            String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                            String repair = rentRepair.getText().toString().trim().equals("") ? "0" : rentRepair.getText().toString().trim();
                            String premium = premiumPaid.getText().toString().trim().equals("") ? "0" : premiumPaid.getText().toString().trim();
                            String interest = interestPaid.getText().toString().trim().equals("") ? "0" : interestPaid.getText().toString().trim();


                            long amt = Math.round(Double.parseDouble(repair) + Double.parseDouble(premium)
                                    + Double.parseDouble(interest) + Double.parseDouble(txt));

                            total.setText(String.valueOf(amt));


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {



                    }
                };

                constructionInterestPaid.addTextChangedListener(constructionInterestWatcher);


                // Same as the addView total watcher. It also recounts the header sum each time a
                // row's total is filled.
                total.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {

                            String txt = s.toString().trim().equals("") ? "0" : s.toString().trim();

                            String netRentalAmt = netRentalAmount.getText().toString().trim().equals("") ? "0" : netRentalAmount.getText().toString().trim();

                            long amt = Math.round(Double.parseDouble(netRentalAmt) - Double.parseDouble(txt));

                            a_b.setText(String.valueOf(amt));

                            setTotalValue();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });



                // Same remove behaviour as in addView, and it never removes the last remaining
                // row.
                ImageButton closeBtn = layoutView.findViewById(R.id.closeBtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (lossPropertyContainer.getChildCount() <= 1) {

                            Toast.makeText(getApplicationContext(), "Add at-least one loss on property", Toast.LENGTH_SHORT).show();
                        } else {
                            lossPropertyContainer.removeView(layoutView);
                            lossPropertyContainer.invalidate();
                        }

                        setTotalValue();


                    }
                });
                // These header fields are rewritten for every record, so they end up showing the
                // last record's values. A literal "null" in any letter case is shown as blank.
                employeeNo.setText(lossOnHousing.empId.equalsIgnoreCase("null")?"":lossOnHousing.empId);
                financialYear.setText(Utils.getFinancialYear());

                // The same "null" to blank mapping applies to each text field of the row.
                tenantName.setText(lossOnHousing.ownerName.equalsIgnoreCase("null")?"":lossOnHousing.ownerName);
                propertyAddress.setText(lossOnHousing.propertyAddress.equalsIgnoreCase("null")?"":lossOnHousing.propertyAddress);
                lenderName.setText(lossOnHousing.lenderName.equalsIgnoreCase("null")?"":lossOnHousing.lenderName);
                lenderAddress.setText(lossOnHousing.lenderAddress.equalsIgnoreCase("null")?"":lossOnHousing.lenderAddress);
                loanAccount.setText(lossOnHousing.loanNo.equalsIgnoreCase("null")?"":lossOnHousing.loanNo);
                panNumber.setText(lossOnHousing.lenderPAN.equalsIgnoreCase("null")?"":lossOnHousing.lenderPAN);
                // The amounts are set in cascade order. Rental income first writes net rental and
                // a 30% repair. Municipal tax then corrects net rental and a_b. The stored repair
                // then replaces the derived one, and premium, interest and construction each
                // rebuild total. Each stored amount is rounded to a whole number, so 1234.6 shows
                // as 1235.
                renatlIncome.setText(""+ Math.round(Double.valueOf(lossOnHousing.rentalIncome)));
                municipalTax.setText(""+ Math.round(Double.valueOf(lossOnHousing.municipalTax)));
                rentRepair.setText(""+ Math.round(Double.valueOf(lossOnHousing.repair)));
                premiumPaid.setText(""+ Math.round(Double.valueOf(lossOnHousing.premium)));
                interestPaid.setText(""+ Math.round(Double.valueOf(lossOnHousing.housingLoan)));
                constructionInterestPaid.setText(""+ Math.round(Double.valueOf(lossOnHousing.intPaidDuringConstruction)));
                // Setting the stored total makes its watcher recompute a_b from the derived net
                // rental. The next line then writes the stored a_b over that result.
                total.setText(""+ Math.round(Double.valueOf(lossOnHousing.total)));
                a_b.setText(""+ Math.round(Double.valueOf(lossOnHousing.incomeOrLossOnLetout)));

                // Rows are attached in response order, which becomes the order, and the rowIds,
                // used at save time.
                lossPropertyContainer.addView(layoutView);

            }
            // Called once after every row is attached, so the header sum covers them all.
            setTotalValue();
        }else{
            // An empty response still leaves one blank row to fill in.
            addView();
        }
    }

    /**
     * Adds the total field of every row on screen and writes the sum into the header. Rows with a
     * blank total are skipped.
     */
    private void setTotalValue() {
        int sum = 0;

        for (int i = 0; i < lossPropertyContainer.getChildCount(); i++) {
            View childView = lossPropertyContainer.getChildAt(i);
            EditText total = childView.findViewById(R.id.total);

            if (!total.getText().toString().trim().isEmpty()) {
                // Totals are whole numbers because the watchers write them from rounded longs.
                // Integer.valueOf parses the text as written, including a minus sign.
                sum += Integer.valueOf(total.getText().toString());
            }

        }
        // For example, row totals 9000 and 4500 show "Total" on one line and the R.string.rs text
        // followed by 13500 on the next.
        totalAmount.setText("Total\n" + getResources().getString(R.string.rs) + sum);
    }


    /**
     * One entry with every value kept as a string, named after the JSON keys. It is used for
     * fetched records and for the rows sent at save time.
     */
    public class LossOnHousing {
        public String detSlCode,decSlCode,empId,financialYear,ownerName,ownerPAN,propertyAddress,lenderName,lenderAddress,
                loanNo,lenderPAN,rentalIncome,municipalTax,netRental,repair,premium,housingLoan,incomeOrLossOnLetout,intPaidDuringConstruction,total,fillingDate
                , fillingPlace,rowId;
    }

    /**
     * lossOnHousing is a single record and listMain is the whole batch. Every value, amounts
     * included, is passed as text through Utils.encrypt before it goes into the body.
     */
    private void updateLossOnProperty(LossOnHousing lossOnHousing,ArrayList<LossOnHousing> listMain) {

        // The body mirrors the fetch response keys. A JSONException or an exception from
        // Utils.encrypt is printed, and the request is then not sent.
        try {

            JSONObject object = new JSONObject();

            object.put("DecSlCode", Utils.encrypt(lossOnHousing.decSlCode));
            object.put("DetSlCode", Utils.encrypt(lossOnHousing.detSlCode));
            object.put("EmpId", Utils.encrypt(lossOnHousing.empId));
            object.put("FinancialYear", Utils.encrypt(lossOnHousing.financialYear));
            object.put("OwnerName",  Utils.encrypt(lossOnHousing.ownerName));
            object.put("OwnerPAN", Utils.encrypt(lossOnHousing.ownerPAN));
            object.put("PropertyAddress", Utils.encrypt(lossOnHousing.propertyAddress));
            object.put("LenderName", Utils.encrypt(lossOnHousing.lenderName));
            object.put("LenderAddress", Utils.encrypt(lossOnHousing.lenderAddress));
            object.put("LoanNo", Utils.encrypt(lossOnHousing.loanNo));
            object.put("LenderPAN", Utils.encrypt(lossOnHousing.lenderPAN));
            object.put("RentalIncome", Utils.encrypt(lossOnHousing.rentalIncome));
            object.put("MunicipalTax", Utils.encrypt(lossOnHousing.municipalTax));
            object.put("NetRental", Utils.encrypt(lossOnHousing.netRental));
            object.put("Repair", Utils.encrypt(lossOnHousing.repair));
            object.put("Premium", Utils.encrypt(lossOnHousing.premium));
            object.put("HousingLoan", Utils.encrypt(lossOnHousing.housingLoan));
            object.put("IncomeOrLossOnLetout", Utils.encrypt(lossOnHousing.incomeOrLossOnLetout));
            object.put("IntPaidDuringConstruction", Utils.encrypt(lossOnHousing.intPaidDuringConstruction));
            object.put("Total", Utils.encrypt(lossOnHousing.total));
            object.put("FillingDate",Utils.encrypt(lossOnHousing.fillingDate));
            object.put("FillingPlace", Utils.encrypt(lossOnHousing.fillingPlace));
            object.put("RowId", Utils.encrypt(lossOnHousing.rowId));

            // The reply decides whether the chain moves on to the next row or stops.
            Network.postStringReqWithDialog(this, "https://taxapi.example/api/TaxDeclaration/UpdateLossOnProperty", object.toString(), new INetwork() {

                @Override
                public void success(Object result) {

                    try {
                        // The reply must be the text of a JSON object with Status and strMessage.
                        // Anything else is caught below and shown as a toast.
                        JSONObject jsonObject=new JSONObject((String) result);
                        if(jsonObject.getString("Status").equalsIgnoreCase("1")){
                            // Send the entries one after another until all are saved
                            nextRowIndex++;
                            // After the last row's success the server message is shown and the
                            // screen closes.
                            if(nextRowIndex==listMain.size()){
                                Toast.makeText(getApplicationContext(), jsonObject.getString("strMessage"), Toast.LENGTH_SHORT).show();
                                finish();
                            }else{

                                // Recursion through the callback, one request in flight at a time,
                                // so the rows reach the server in container order.
                                updateLossOnProperty(listMain.get(nextRowIndex),listMain);
                            }
                        }else {
                            // A status other than "1" stops the chain. Rows before this one stay
                            // saved, the rest are not sent, and nextRowIndex keeps pointing at this
                            // row until the next Save resets it.
                            AlertBox dialog = new AlertBox(LossOnPropertyActivity.this)
                                    .setMessage("Failure!!!", jsonObject.getString("strMessage"))
                                    .setConfirmText("ok")
                                    .setConfirmListener(new AlertBox.BoxInterface() {
                                        // Pressing ok only closes the alert. The screen and its
                                        // fields stay as they are for another Save.
                                        @Override
                                        public void clickListener(AlertBox dialog) {
                                        }
                                    });
                            dialog.show();
                        }


                    } catch (Exception e) {
                        // A reply that cannot be read stops the chain in the same way as a
                        // refusal. nextRowIndex is left where it was.
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();

                    }
                }

                // A failed request ends the chain without any message. Rows sent before it stay
                // saved.
                @Override
                public void fail(String error) {


                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

}
