/*
 * Lets the user keep a list of amounts under twelve component codes, "5" to "16", and hands the
 * edited map back to the caller. onCreate reads the map from the launching intent, links each add
 * control to its code, and setValues draws a removable box for every amount already stored under a
 * known code. A new amount goes from showAddAmountDialog to addAmountBox, which appends it to that
 * code's list in the shared map and puts a box on screen. Each box's cancel icon takes the amount
 * out of both. setAmount adds up all listed amounts after each change, and the save button returns
 * the map under "datas" as an OK result.
 */
package com.pelbeza.onesutherland.incometax;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.model.EightyC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class EightyCActivity extends BaseActivity implements View.OnClickListener {

    String decSICode;
    /**
     * Shared model keyed by component code. Each value's amount list holds amounts as the strings
     * entered, and every add, cancel and total reads or writes it in place.
     */
    HashMap<String, EightyC> eightyCHashMap;
    /**
     * Each add control opens the amount dialog for one code, and totalAmount shows the running
     * sum.
     */
    TextView pensionAddAmount, insuranceAddAmount, providentAddAmount, nationalSavingsAddAmount,
            educationFeeAddAmount, mutualFundsAddAmount, ulipAddAmount, fixedDepositAddAmount,
            postofficeTaxAddAmount, savingsSchemeAddAmount, housingLoanAddAmount, sukanyaSchemeAddAmount, totalAmount;
    Button saveBtn;


    /**
     * The up arrow closes the screen without calling setResult, so the caller gets the default
     * cancelled result and none of the edits made here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eighty_c);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both extras must be present. Edits happen in place on this deserialized map, which is
        // the object that save sends back.
        decSICode = getIntent().getExtras().getString("decSICode");
        eightyCHashMap = (HashMap<String, EightyC>) getIntent().getSerializableExtra("datas");


        pensionAddAmount = findViewById(R.id.pensionAddAmount);
        pensionAddAmount.setOnClickListener(this);

        insuranceAddAmount = findViewById(R.id.insuranceAddAmount);
        insuranceAddAmount.setOnClickListener(this);

        providentAddAmount = findViewById(R.id.providentAddAmount);
        providentAddAmount.setOnClickListener(this);

        nationalSavingsAddAmount = findViewById(R.id.nationalSavingsAddAmount);
        nationalSavingsAddAmount.setOnClickListener(this);

        educationFeeAddAmount = findViewById(R.id.educationFeeAddAmount);
        educationFeeAddAmount.setOnClickListener(this);

        mutualFundsAddAmount = findViewById(R.id.mutualFundsAddAmount);
        mutualFundsAddAmount.setOnClickListener(this);

        ulipAddAmount = findViewById(R.id.ulipAddAmount);
        ulipAddAmount.setOnClickListener(this);

        fixedDepositAddAmount = findViewById(R.id.fixedDepositAddAmount);
        fixedDepositAddAmount.setOnClickListener(this);

        postofficeTaxAddAmount = findViewById(R.id.postofficeTaxAddAmount);
        postofficeTaxAddAmount.setOnClickListener(this);

        savingsSchemeAddAmount = findViewById(R.id.savingsSchemeAddAmount);
        savingsSchemeAddAmount.setOnClickListener(this);

        housingLoanAddAmount = findViewById(R.id.housingLoanAddAmount);
        housingLoanAddAmount.setOnClickListener(this);

        sukanyaSchemeAddAmount = findViewById(R.id.sukanyaSchemeAddAmount);
        sukanyaSchemeAddAmount.setOnClickListener(this);

        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);

        totalAmount = findViewById(R.id.totalAmount);
        // Rebuilds boxes for amounts already in the map. With an empty map no box is built and
        // setAmount never runs, so the total keeps whatever text the layout gives it.
        setValues();

    }


    @Override
    public void onClick(View v) {
        // Each add control passes its container and the code whose list it edits; for example, the
        // insurance control adds to code "6". This pairing must match setValues so that rebuilt
        // boxes and new boxes land in the same container.
        switch (v.getId()) {
            case R.id.pensionAddAmount:
                showAddAmountDialog(findViewById(R.id.pensionContainer), "5");
                break;

            case R.id.insuranceAddAmount:
                showAddAmountDialog(findViewById(R.id.insuranceContainer), "6");
                break;
            case R.id.providentAddAmount:
                showAddAmountDialog(findViewById(R.id.providentContainer), "7");
                break;
            case R.id.nationalSavingsAddAmount:
                showAddAmountDialog(findViewById(R.id.nationalSavingsContainer), "8");
                break;
            case R.id.educationFeeAddAmount:
                showAddAmountDialog(findViewById(R.id.educationFeeContainer), "9");
                break;
            case R.id.saveBtn:
                // Sends the edited map back as an OK result and closes. Nothing is checked here
                // because each amount was parsed when it was added.
                Intent intent = new Intent();
                intent.putExtra("datas", eightyCHashMap);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.mutualFundsAddAmount:
                showAddAmountDialog(findViewById(R.id.mutualFundsContainer), "10");
                break;
            case R.id.ulipAddAmount:
                showAddAmountDialog(findViewById(R.id.ulipContainer), "11");
                break;
            case R.id.fixedDepositAddAmount:
                showAddAmountDialog(findViewById(R.id.fixedDepositContainer), "12");
                break;
            case R.id.postofficeTaxAddAmount:
                showAddAmountDialog(findViewById(R.id.postofficeTaxContainer), "13");
                break;
            case R.id.savingsSchemeAddAmount:
                showAddAmountDialog(findViewById(R.id.savingsSchemeContainer), "14");
                break;
            case R.id.housingLoanAddAmount:
                showAddAmountDialog(findViewById(R.id.housingLoanContainer), "15");
                break;
            case R.id.sukanyaSchemeAddAmount:
                showAddAmountDialog(findViewById(R.id.sukanyaSchemeContainer), "16");
                break;
        }
    }

    /**
     * Adds every amount listed under codes 5 to 16 and ignores other keys. For example, "1000" and
     * "250.5" give 1250.5, shown as Total, a line break, the rs string and 1250.5. A whole sum
     * such as 1000 prints as 1000.0 because the double is formatted with %s.
     */
    private void setAmount() {
        double amount = 0;

        for (Map.Entry<String, EightyC> entry : eightyCHashMap.entrySet()) {
            ArrayList<String> amounts = null;
            switch (entry.getKey()) {
                case "5":
                case "6":
                case "7":
                case "8":
                case "9":
                case "10":
                case "11":
                case "12":
                case "13":
                case "14":
                case "15":
                case "16":
                    amounts = entry.getValue().amount;
                    break;
            }
            // Keys outside the list leave amounts null and add nothing. A stored string that does
            // not parse throws out of this method to its caller.
            if (amounts != null) {
                for (String v : amounts) {
                    amount += Double.parseDouble(v);
                }
            }
        }
        totalAmount.setText(String.format("Total\n%s%s", getResources().getString(R.string.rs), amount));
    }

    /**
     * Opens a dialog with no title for a single amount. On blank input it shows a toast and stays
     * open; only non-blank trimmed text reaches addAmountBox, which then checks that it is a
     * number.
     */
    public void showAddAmountDialog(final LinearLayout layout, final String componentCode) {
        final Dialog dialog = new Dialog(EightyCActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_amount);
        final EditText addAmount = dialog.findViewById(R.id.addAmount);
        Button addBtn = dialog.findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addAmount.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please add amount", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    addAmountBox(layout, addAmount.getText().toString().trim(), componentCode, true);
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds one removable box that shows amount inside layout. With addToModel true the amount is
     * also appended to the code's list; false is used when redrawing amounts the map already
     * holds. Any failure is caught, shown as a toast and logged to Crashlytics.
     */
    public void addAmountBox(final LinearLayout layout, final String amount, final String componentCode,
                             boolean addToModel) {
        try {
            final View child = getLayoutInflater().inflate(R.layout.inflate_rounded_amount, null);
            ((TextView) child.findViewById(R.id.amount)).setText(amount);
            ImageView cancelBtn = child.findViewById(R.id.cancelBtn);
            // Cancel removes the first list entry equal to this string. If two boxes both show
            // 500, removing either one takes out one 500 and the total drops by 500. If the code
            // has no entry, the throw is caught and the box stays on screen.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Objects.requireNonNull(eightyCHashMap.get(componentCode)).amount.remove(amount);
                        layout.removeView(child);
                        setAmount();
                    } catch (Exception e) {
                        Toast.makeText(EightyCActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }
            });
            if (addToModel) {
                // A missing entry for the code, or an amount that does not parse as a number,
                // throws here before anything changes. The catch below shows a toast and no box
                // is added.
                Objects.requireNonNull(eightyCHashMap.get(componentCode));
                Double.parseDouble(amount);
                // An entry can exist and still hold a null list, so a list is created before the
                // first add.
                if (Objects.requireNonNull(eightyCHashMap.get(componentCode)).amount == null) {
                    Objects.requireNonNull(eightyCHashMap.get(componentCode)).amount = new ArrayList<>();
                }
                Objects.requireNonNull(eightyCHashMap.get(componentCode)).amount.add(amount);
            }
            // The total is computed before the box is attached, so a rebuilt amount that fails to
            // parse leaves no box on screen.
            setAmount();
            layout.addView(child);
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    private void setValues() {
        for (Map.Entry<String, EightyC> entry : eightyCHashMap.entrySet()) {
            LinearLayout layout = null;
            switch (entry.getKey()) {
                case "5":
                    layout = findViewById(R.id.pensionContainer);
                    break;
                case "6":
                    layout = findViewById(R.id.insuranceContainer);
                    break;
                case "7":
                    layout = findViewById(R.id.providentContainer);
                    break;
                case "8":
                    layout = findViewById(R.id.nationalSavingsContainer);
                    break;
                case "9":
                    layout = findViewById(R.id.educationFeeContainer);
                    break;
                case "10":
                    layout = findViewById(R.id.mutualFundsContainer);
                    break;
                case "11":
                    layout = findViewById(R.id.ulipContainer);
                    break;
                case "12":
                    layout = findViewById(R.id.fixedDepositContainer);
                    break;
                case "13":
                    layout = findViewById(R.id.postofficeTaxContainer);
                    break;
                case "14":
                    layout = findViewById(R.id.savingsSchemeContainer);
                    break;
                case "15":
                    layout = findViewById(R.id.housingLoanContainer);
                    break;
                case "16":
                    layout = findViewById(R.id.sukanyaSchemeContainer);
                    break;
            }
            // Keys with no container are skipped. Each box receives the entry's componentCode
            // field, not the map key, so cancel finds the list only when the two are equal.
            if (layout != null) {
                for (String s : entry.getValue().amount) {
                    addAmountBox(layout, s, entry.getValue().componentCode, false);
                }
            }
        }
    }
}
