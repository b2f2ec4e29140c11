/*
 * Shows the signed-in user's performance incentive (PI) figures and any other incentive groups,
 * fetched from a server. onCreate binds every view and wires the policy link, which opens in a
 * custom tab, then calls getPiDetails. getPiDetails posts the user's login id and, on success,
 * fills the three fixed monthly rows and calls setIncentives for each incentive group, which
 * appends one expandable row per non-empty group. The PI header and each appended row toggle their
 * own sub-panel on click. The "no items" text is shown only when both the PI header and the
 * other-incentive container end up gone.
 */
package com.pelbeza.onesutherland.activities;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.customtab.CustomTabActivityHelper;
import com.pelbeza.onesutherland.customtab.WebviewFallback;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the click listener only for the PI header; the policy link and the
 * incentive rows get their own anonymous listeners.
 */
public class PIActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Clickable PI header row; besides toggling, its final visibility decides whether the "no
     * items" text appears.
     */
    LinearLayout performanceIncHeader;
    /**
     * Parent that setIncentives appends rows to; it becomes visible as soon as one group has at
     * least one entry.
     */
    LinearLayout otherIncentiveContainer;

    /**
     * Top summary values; notItems is the message shown when nothing else is visible.
     */
    TextView projectID, doj, notItems, performanceIncentive;
    /**
     * Views for the first of three fixed monthly rows; the server keys ending in 1, 2 and 3 map to
     * the rows of the same suffix.
     */
    TextView eligibleStatus1, piPayOut1, month1, payoutMonth1;
    TextView eligibleStatus2, piPayOut2, month2, payoutMonth2;
    TextView eligibleStatus3, piPayOut3, month3, payoutMonth3;

    /**
     * Arrow swapped between expand-less and expand-more icons to match the state of
     * performanceIncSub.
     */
    ImageView performanceArrow;
    LinearLayout performanceIncSub;


    TextView policyDocument;
    /**
     * Address of the policy document handed to the custom tab when the policy link is clicked.
     */
    String url = "https://frontpage.company.example/sites/peopleportal/India/Shared%20Documents/Policies/POL_PI%20Policy%20for%20L1-%20L3%20in%20Service%20Delivery_IND.pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pi_details);

        // Any exception during binding is logged and stops the remaining binding, but the request
        // below is still sent.
        try {
            ActionBar actionBar = getSupportActionBar();
            if(null != actionBar) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // getExtras() is null when the activity was started without extras, which lands in
                // the catch before any view is bound.
                actionBar.setTitle(getIntent().getExtras().getString("title"));
            }
            projectID = findViewById(R.id.projectID);
            doj = findViewById(R.id.doj);
            notItems = findViewById(R.id.notItems);

            performanceIncentive = findViewById(R.id.performanceIncentive);
            performanceArrow = findViewById(R.id.performanceArrow);

            otherIncentiveContainer = findViewById(R.id.otherIncentiveContainer);
            performanceIncHeader = findViewById(R.id.incentiveContainers1);
            // onClick checks the view id, so this registration is what makes the header
            // expandable.
            performanceIncHeader.setOnClickListener(this);

            performanceIncSub = findViewById(R.id.incentiveContainer);

            //EXPANDED ROW VARIABLES
            eligibleStatus1 = findViewById(R.id.eligibleStatus1);
            piPayOut1 = findViewById(R.id.piPayOut1);
            month1 = findViewById(R.id.month1);
            payoutMonth1 = findViewById(R.id.payoutMonth1);

            eligibleStatus2 = findViewById(R.id.eligibleStatus2);
            piPayOut2 = findViewById(R.id.piPayOut2);
            month2 = findViewById(R.id.month2);
            payoutMonth2 = findViewById(R.id.payoutMonth2);

            eligibleStatus3 = findViewById(R.id.eligibleStatus3);
            piPayOut3 = findViewById(R.id.piPayOut3);
            month3 = findViewById(R.id.month3);
            payoutMonth3 = findViewById(R.id.payoutMonth3);

            policyDocument = findViewById(R.id.policyDoc);
            // Colour plus underline make the plain TextView look like a link.
            policyDocument.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            policyDocument.setPaintFlags(policyDocument.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            policyDocument.setText("Click here to view PI Policy");
            policyDocument.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click builds a fresh custom tab with the app's toolbar colour, slide
                    // exit animations and a back-arrow close icon.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(PIActivity.this, R.color.colorPrimary));
                    builder.setExitAnimations(PIActivity.this, android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    builder.setCloseButtonIcon(IOUtils.getBitmapFromDrawable(PIActivity.this, R.drawable.ic_arrow_back_black_24dp));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // A WebviewFallback instance is passed to the helper along with the tab and
                    // the parsed policy address.
                    CustomTabActivityHelper.openCustomTab(PIActivity.this, customTabsIntent, Uri.parse(url), new WebviewFallback());
                }
            });
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        // Called outside the try, so if binding failed the callback later touches null fields and
        // its own catch logs the resulting exception.
        getPiDetails();
    }
    @Override
    public void onClick(View view) {
        // Only the header id is handled; other clicks are ignored.
        if (view.getId() == R.id.incentiveContainers1) {
            // Flips the sub-panel between GONE and VISIBLE and keeps the arrow icon in step, so
            // repeated taps alternate.
            if (performanceIncSub.getVisibility() == View.GONE) {
                performanceIncSub.setVisibility(View.VISIBLE);
                performanceArrow.setImageResource(R.drawable.ic_expand_less_black_24dp);
            } else {
                performanceIncSub.setVisibility(View.GONE);
                performanceArrow.setImageResource(R.drawable.ic_expand_more_black_24dp);
            }
        }

    }
    /**
     * Sends one request and renders the reply; every parse step is wrapped in try/catch, so
     * malformed data is logged and the screen is left partly filled rather than crashing.
     */
    private void getPiDetails() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The only request field is the NtId taken from Utility.getNTLogin.
            jsonObject.put("NtId", Utility.getNTLogin(this));
            // The fail callback is empty, so a network failure leaves the layout untouched and
            // notItems is not updated.
            Network.postWithDialog(PIActivity.this,
                    "https://transport.company.example/app/api/EncryptAPIController/GetPI",
                    jsonObject, new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        // A response that is not a JSONObject, or that lacks statusCode,
                        // statusMessage or result, throws and is caught below, returning before
                        // the notItems check.
                        JSONObject responseObj = ((JSONObject) response);
                        String statusCode = responseObj.getString("statusCode");
                        String statusMessage = responseObj.getString("statusMessage");
                        JSONObject resultObj = responseObj.getJSONObject("result");
                        // Only the status code "1" (case-insensitive compare) renders data; any
                        // other code hides the PI header.
                        if (statusCode.equalsIgnoreCase("1")) {
                            // Without PIDetails the PI header keeps whatever visibility the layout
                            // gave it.
                            if (resultObj.has("PIDetails")) {
                                JSONObject piDetails;
                                try {
                                    piDetails = resultObj.getJSONObject("PIDetails");
                                    // optString returns an empty string for missing keys, so
                                    // absent fields render as blanks instead of throwing.
                                    String EmpId = piDetails.optString("EmpId");
                                    String Name = piDetails.optString("Name");
                                    String level = piDetails.optString("Level");
                                    String ProjectId = piDetails.optString("ProjectId");
                                    String Program = piDetails.optString("Program");
                                    String doj = piDetails.optString("DOJ");
                                    String monthly = piDetails.optString("Monthly");

                                    String eligs1 = piDetails.optString("EligibleStatus1");
                                    String payOut1 = piDetails.optString("PiPayOut1");

                                    String eligs2 = piDetails.optString("EligibleStatus2");
                                    String payOut2 = piDetails.optString("PiPayOut2");

                                    String eligs3 = piDetails.optString("EligibleStatus3");
                                    String payOut3 = piDetails.optString("PiPayOut3");


                                    String payoutMonth1 = piDetails.optString("PayoutMonth1");
                                    String payoutMonth2 = piDetails.optString("PayoutMonth2");
                                    String payoutMonth3 = piDetails.optString("PayoutMonth3");

                                    String performanceMonth1 = piDetails.optString("PerformanceMonth1");
                                    String performanceMonth2 = piDetails.optString("PerformanceMonth2");
                                    String performanceMonth3 = piDetails.optString("PerformanceMonth3");

                                    // Currency prefix from resources, prepended to every amount
                                    // below.
                                    String rs = getResources().getString(R.string.rs);
                                    Utility.setEmployeeLevel(PIActivity.this, level);
                                    projectID.setText(ProjectId);
                                    PIActivity.this.doj.setText(Utils.getDateFromServerDate(doj));
                                    PIActivity.this.findViewById(R.id.topContainer).setVisibility(View.VISIBLE);

                                    performanceIncHeader.setVisibility(View.VISIBLE);
                                    // "-" and empty are shown unchanged; any other value gets the
                                    // prefix, e.g. "2500" becomes rs + "2500".
                                    performanceIncentive.setText(monthly.equalsIgnoreCase("-") ? monthly :
                                            monthly.isEmpty() ? monthly : rs + monthly);
                                    // Only values beginning with the exact, case-sensitive text
                                    // "Not" read as not eligible; an empty or missing status
                                    // therefore shows "Eligible".
                                    eligibleStatus1.setText(eligs1.startsWith("Not") ? "Not Eligible" : "Eligible");
                                    eligibleStatus2.setText(eligs2.startsWith("Not") ? "Not Eligible" : "Eligible");
                                    eligibleStatus3.setText(eligs3.startsWith("Not") ? "Not Eligible" : "Eligible");

                                    month1.setText(performanceMonth1);
                                    month2.setText(performanceMonth2);
                                    month3.setText(performanceMonth3);

                                    PIActivity.this.payoutMonth1.setText(payoutMonth1);
                                    PIActivity.this.payoutMonth2.setText(payoutMonth2);
                                    PIActivity.this.payoutMonth3.setText(payoutMonth3);

                                    // "-" and empty both become rs + "0"; e.g. "" shows rs0 and
                                    // "1200" shows rs1200.
                                    piPayOut1.setText(payOut1.equalsIgnoreCase("-") ? rs + "0" :
                                            payOut1.isEmpty() ? rs + "0" : rs + payOut1);
                                    piPayOut2.setText(payOut2.equalsIgnoreCase("-") ? rs + "0" :
                                            payOut2.isEmpty() ? rs + "0" : rs + payOut2);
                                    piPayOut3.setText(payOut3.equalsIgnoreCase("-") ? rs + "0" :
                                            payOut3.isEmpty() ? rs + "0" : rs + payOut3);

                                } catch (Exception e) {
                                    // Hiding the header on any failure lets the final check treat
                                    // PI as absent.
                                    performanceIncHeader.setVisibility(View.GONE);
                                    FirebaseCrashlytics.getInstance().log(e.toString());
                                }
                            }

                            try {
                                // A missing Incentive object throws into the outer catch, so no
                                // group rows are added.
                                JSONObject incentiveObj = resultObj.getJSONObject("Incentive");

                                try {
                                    // Groups are read in the fixed order Special, Spiff, Others; a
                                    // missing group or Items array aborts the later ones, while
                                    // rows already added stay on screen.
                                    JSONObject special = incentiveObj.getJSONObject("Special");
                                    JSONArray item = special.getJSONArray("Items");
                                    // Each group uses a different total key, read with optString
                                    // so a missing total shows blank.
                                    String totalSplInc = special.optString("TotalSplInc");
                                    setIncentives("Special Incentive", totalSplInc, item);

                                    JSONObject spiff = incentiveObj.getJSONObject("Spiff");
                                    JSONArray items2 = spiff.getJSONArray("Items");
                                    String totalSpiff = spiff.optString("TotalSpiffInc");
                                    setIncentives("Spiff Incentive", totalSpiff, items2);

                                    JSONObject others = incentiveObj.getJSONObject("Others");
                                    JSONArray items3 = others.getJSONArray("Items");
                                    String totalOther = others.optString("TotalOtherInc");
                                    setIncentives("Other Incentive", totalOther, items3);
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().log(e.toString());
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().log(e.toString());
                            }
                        } else {
                            performanceIncHeader.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                        return;
                    }

                    try {
                        // Runs after all rendering: "no items" is shown only when both the PI
                        // header and the other-incentive container are GONE.
                        if (performanceIncHeader.getVisibility() == View.GONE
                                &&
                                otherIncentiveContainer.getVisibility() == View.GONE) {
                            notItems.setVisibility(View.VISIBLE);
                        } else {
                            notItems.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String errorMessage) {

                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

    }
    /**
     * Adds one expandable row for a group; an empty array adds nothing and leaves
     * otherIncentiveContainer's visibility as it was.
     */
    private void setIncentives(String title, String amount, JSONArray jsonArray) {
        if (jsonArray.length() > 0) {
            otherIncentiveContainer.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with a null parent, so root layout attributes in the item layout are not
            // applied; the row is attached later by addView.
            View view = inflater.inflate(R.layout.other_incentive_list_item, null);
            final ImageView arrow = view.findViewById(R.id.imageView1);

            TextView t = view.findViewById(R.id.item_title);
            t.setText(title);

            TextView t2 = view.findViewById(R.id.amount);
            // An empty total shows blank; otherwise it is prefixed, e.g. "500" becomes rs + "500".
            t2.setText(amount.equals("") ? "" : getResources().getString(R.string.rs) + amount);

            // Final so the click listener can capture it; children are added to it in the loop
            // below.
            final LinearLayout itemsContainer = view.findViewById(R.id.sub_item);

            // Tapping the row toggles its own sub-list and arrow, independently of the other rows
            // and the PI header.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemsContainer.getVisibility() == View.GONE) {
                        itemsContainer.setVisibility(View.VISIBLE);
                        arrow.setImageResource(R.drawable.ic_expand_less_black_24dp);
                    } else {
                        itemsContainer.setVisibility(View.GONE);
                        arrow.setImageResource(R.drawable.ic_expand_more_black_24dp);
                    }
                }
            });


            // Entries without a Payout key are skipped; an entry that is not a JSONObject throws a
            // ClassCastException, which is logged, and the loop carries on.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = ((JSONObject) jsonArray.get(i));
                    if (jsonObject.has("Payout")) {
                        View child = getLayoutInflater().inflate(R.layout.other_incentive_sub_list_item, null);

                        TextView payout = child.findViewById(R.id.payout);
                        payout.setText(jsonObject.optString("Payout", ""));

                        TextView amount1 = child.findViewById(R.id.amount1);
                        // The prefix is added even when Amount is missing, so such a line shows
                        // only the currency symbol.
                        amount1.setText(getResources().getString(R.string.rs) + jsonObject.optString("Amount", ""));

                        itemsContainer.addView(child);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }

            // Appended after its children, so rows appear in the order setIncentives is called:
            // Special, Spiff, Others.
            otherIncentiveContainer.addView(view);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button closes the activity; super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
