/*
 * Lets the user keep a list of amounts under four component codes, "20" to "23", each shown in its
 * own container, and returns the edited map to the caller. onCreate reads the map from the
 * launching intent, links the four add controls, and setValues redraws the amounts already stored.
 * An amount entered in the dialog, or removed with a box's cancel icon, changes both the map and
 * the screen, and setAmount then adds up the total again. Save returns the map under "datas" as an
 * OK result.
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

public class EightyDActivity extends BaseActivity implements View.OnClickListener {

    String decSICode;
    /**
     * Model keyed by component code. Only codes 20 to 23 are shown or added up here; any other
     * entries go back to the caller unchanged.
     */
    HashMap<String, EightyC> eightyCHashMap;
    TextView mediClaimAmount1, mediClaimAmount2, mediClaimAmount3,
            mediClaimAmount4, totalAmount;
    Button saveBtn;

    /**
     * The up arrow finishes without setResult, so the caller receives the default cancelled result
     * and no edits.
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

        setContentView(R.layout.activity_eighty_d);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both extras must be present. Edits are made in place on this deserialized map, which
        // save returns.
        decSICode = getIntent().getExtras().getString("decSICode");
        eightyCHashMap = (HashMap<String, EightyC>) getIntent().getSerializableExtra("datas");

        // totalAmount is looked up before setValues, because each rebuilt box calls setAmount,
        // which writes to it.
        totalAmount = findViewById(R.id.totalAmount);

        mediClaimAmount1 = findViewById(R.id.mediClaimAmount1);
        mediClaimAmount1.setOnClickListener(this);

        mediClaimAmount2 = findViewById(R.id.mediClaimAmount2);
        mediClaimAmount2.setOnClickListener(this);

        mediClaimAmount3 = findViewById(R.id.mediClaimAmount3);
        mediClaimAmount3.setOnClickListener(this);

        mediClaimAmount4 = findViewById(R.id.mediClaimAmount4);
        mediClaimAmount4.setOnClickListener(this);

        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);

        setValues();

    }

    @Override
    public void onClick(View v) {
        // Each control pairs its container with a code, for example the second control with "21".
        // The pairs must match setValues so new boxes and rebuilt boxes share a container.
        switch (v.getId()) {
            case R.id.mediClaimAmount1:
                showAddAmountDialog(findViewById(R.id.mediClaimAmount1Container), "20");
                break;
            case R.id.mediClaimAmount2:
                showAddAmountDialog(findViewById(R.id.mediClaimAmount2Container), "21");
                break;
            case R.id.mediClaimAmount3:
                showAddAmountDialog(findViewById(R.id.mediClaimAmount3Container), "22");
                break;
            case R.id.mediClaimAmount4:
                showAddAmountDialog(findViewById(R.id.mediClaimAmount4Container), "23");
                break;
            case R.id.saveBtn:
                // Returns the edited map as an OK result and closes. Amounts were already parsed
                // when they were added.
                Intent intent = new Intent();
                intent.putExtra("datas", eightyCHashMap);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Blank input shows a toast and keeps the dialog open. Otherwise the trimmed text goes to
     * addAmountBox, which checks that it is numeric.
     */
    public void showAddAmountDialog(final LinearLayout layout, final String componentCode) {
        final Dialog dialog = new Dialog(EightyDActivity.this);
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
     * Draws one removable box for amount. addToModel true also appends it to the code's list, and
     * false redraws an amount that is already stored. Failures are shown as a toast and logged to
     * Crashlytics.
     */
    public void addAmountBox(final LinearLayout layout, final String amount, final String componentCode,
                             boolean addToModel) {
        try {
            final View child = getLayoutInflater().inflate(R.layout.inflate_rounded_amount, null);
            ((TextView) child.findViewById(R.id.amount)).setText(amount);
            ImageView cancelBtn = child.findViewById(R.id.cancelBtn);
            // Removes the first equal string from the list, then the box, then recomputes the
            // total. A missing entry throws, which is caught, so the box stays.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Objects.requireNonNull(eightyCHashMap.get(componentCode)).amount.remove(amount);
                        layout.removeView(child);
                        setAmount();
                    } catch (Exception e) {
                        Toast.makeText(EightyDActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }
            });
            if (addToModel) {
                // A code with no entry, or an amount that does not parse as a number, throws
                // here, before the model or layout changes.
                Objects.requireNonNull(eightyCHashMap.get(componentCode));
                Double.parseDouble(amount);
                // The list can be null even when the entry exists, so it is created before the
                // first add.
                if (Objects.requireNonNull(eightyCHashMap.get(componentCode)).amount == null) {
                    Objects.requireNonNull(eightyCHashMap.get(componentCode)).amount = new ArrayList<>();
                }
                Objects.requireNonNull(eightyCHashMap.get(componentCode)).amount.add(amount);
            }
            // The box is attached before the total is recomputed, so a rebuilt box stays on
            // screen even if its amount then fails to parse.
            layout.addView(child);
            setAmount();
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    private void setValues() {
        for (Map.Entry<String, EightyC> entry : eightyCHashMap.entrySet()) {
            LinearLayout layout = null;
            switch (entry.getKey()) {
                case "20":
                    layout = findViewById(R.id.mediClaimAmount1Container);
                    break;
                case "21":
                    layout = findViewById(R.id.mediClaimAmount2Container);
                    break;
                case "22":
                    layout = findViewById(R.id.mediClaimAmount3Container);
                    break;
                case "23":
                    layout = findViewById(R.id.mediClaimAmount4Container);
                    break;
            }
            // Keys outside 20 to 23 have no container and are skipped. Boxes receive the entry's
            // componentCode field, so cancel finds the list only when it equals the map key.
            if (layout != null) {
                for (String s : entry.getValue().amount) {
                    addAmountBox(layout, s, entry.getValue().componentCode, false);
                }
            }
        }

    }

    /**
     * Adds the amounts under codes 20 to 23. For example, "1200" under "20" and "800" under "22"
     * give 2000.0, shown after Total, a line break and the rs string.
     */
    private void setAmount() {
        double amount = 0;
        for (Map.Entry<String, EightyC> entry : eightyCHashMap.entrySet()) {
            ArrayList<String> amounts = null;
            switch (entry.getKey()) {
                case "20":
                case "21":
                case "22":
                case "23":
                    amounts = entry.getValue().amount;
                    break;
            }
            if (amounts != null) {
                for (String v : amounts) {
                    amount += Double.parseDouble(v);
                }
            }
        }
        totalAmount.setText(String.format("Total\n%s%s", getResources().getString(R.string.rs), amount));
    }
}
