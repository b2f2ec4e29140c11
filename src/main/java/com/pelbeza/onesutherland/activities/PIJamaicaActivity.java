/*
 * Shows a user's PI payout details for six periods, fetched from a server endpoint. onCreate binds
 * every view field, styles a policy link that opens in a custom tab, and then calls getPiDetails.
 * That method posts the encoded login and, in the network success callback, fills the six rows of
 * status, payout, month and target views, and toggles visibility. The callback relies on the view
 * fields assigned in onCreate. Tapping the header expands or collapses the detail section, and
 * setIncentives can append expandable rows to a second container. An empty-state label appears
 * only when both sections are hidden.
 */
package com.pelbeza.onesutherland.activities;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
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
 * Handles its own clicks for the collapsible header. The inline listeners cover the policy link
 * and each extra incentive row.
 */
public class PIJamaicaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * notItems is the empty-state label that the network callback shows or hides.
     */
    TextView projectID, doj, notItems;

    /**
     * Numbered view fields line up with the numbered JSON keys read in getPiDetails. For example,
     * eligibleStatus3, piPayOut3, month3, payoutMonth3 and target3 all come from the keys ending
     * in 3.
     */
    TextView performanceIncentive, eligibleStatus1, piPayOut1, month1, target1, payoutMonth1, eligibleStatus2, piPayOut2, month2, target2, payoutMonth2;
    TextView eligibleStatus3, piPayOut3, month3, target3, payoutMonth3, eligibleStatus4, piPayOut4, month4, target4, payoutMonth4, eligibleStatus5, piPayOut5, month5, target5, payoutMonth5;
    TextView eligibleStatus6, piPayOut6, month6, target6, payoutMonth6;
    /**
     * performanceArrow shows expand-less while performanceIncSub is visible and expand-more while
     * it is gone.
     */
    ImageView performanceArrow;
    /**
     * performanceIncHeader is the tappable header of the six-period section, and performanceIncSub
     * is its collapsible body.
     */
    LinearLayout performanceIncHeader, performanceIncSub;
    /**
     * setIncentives adds rows here; its visibility also feeds the empty-state check in
     * getPiDetails.
     */
    LinearLayout otherIncentiveContainer;
    TextView policyDocument;
    /**
     * Document address opened by the policy link; getPiDetails declares a local variable with the
     * same name, so this field is only read by the link's click handler.
     */
    String url = "https://intranet.example/sites/peopleportal/India/Shared%20Documents/Policies/POL_PI%20Policy%20for%20L1-%20L3%20in%20Service%20Delivery_IND.pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_pi_jamaica);

        // Any exception during binding is only logged, and getPiDetails still runs afterwards.
        try {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                // Requires the launching intent to carry extras; without them this line throws,
                // the rest of the binding is skipped, and the catch below only logs it.
                ab.setTitle(getIntent().getExtras().getString("title"));
            }
            projectID = findViewById(R.id.projectID);
            doj = findViewById(R.id.doj);

            notItems = findViewById(R.id.notItems);
            performanceIncentive = findViewById(R.id.performanceIncentive);

            performanceArrow = findViewById(R.id.performanceArrow);
            otherIncentiveContainer = findViewById(R.id.otherIncentiveContainer);

            performanceIncHeader = findViewById(R.id.incentiveContainers1);
            // Routes taps on the header to this activity's onClick, which toggles
            // performanceIncSub.
            performanceIncHeader.setOnClickListener(this);

            performanceIncSub = findViewById(R.id.incentiveContainer);

            eligibleStatus1 = findViewById(R.id.eligibleStatus1);
            piPayOut1 = findViewById(R.id.piPayOut1);
            month1 = findViewById(R.id.month1);
            payoutMonth1 = findViewById(R.id.payoutMonth1);

            target1 = findViewById(R.id.target1);



            eligibleStatus2 = findViewById(R.id.eligibleStatus2);
            piPayOut2 = findViewById(R.id.piPayOut2);
            month2 = findViewById(R.id.month2);
            payoutMonth2 = findViewById(R.id.payoutMonth2);
            target2 = findViewById(R.id.target2);

            eligibleStatus3 = findViewById(R.id.eligibleStatus3);
            piPayOut3 = findViewById(R.id.piPayOut3);
            month3 = findViewById(R.id.month3);
            payoutMonth3 = findViewById(R.id.payoutMonth3);
            target3 = findViewById(R.id.target3);



            eligibleStatus4 = findViewById(R.id.eligibleStatus4);
            piPayOut4 = findViewById(R.id.piPayOut4);
            month4 = findViewById(R.id.month4);
            payoutMonth4 = findViewById(R.id.payoutMonth4);
            target4 = findViewById(R.id.target4);

            eligibleStatus5 = findViewById(R.id.eligibleStatus5);
            piPayOut5 = findViewById(R.id.piPayOut5);
            month5 = findViewById(R.id.month5);
            payoutMonth5 = findViewById(R.id.payoutMonth5);
            target5 = findViewById(R.id.target5);

            eligibleStatus6 = findViewById(R.id.eligibleStatus6);
            piPayOut6 = findViewById(R.id.piPayOut6);
            month6 = findViewById(R.id.month6);
            payoutMonth6 = findViewById(R.id.payoutMonth6);
            target6 = findViewById(R.id.target6);


            policyDocument = findViewById(R.id.policyDoc);
            policyDocument.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            // OR-ing in the underline flag keeps the paint flags already set on the view.
            policyDocument.setPaintFlags(policyDocument.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            policyDocument.setText("Click here to view PI Policy");
            policyDocument.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a custom tab with the app's primary toolbar color, slide exit
                    // animations and a back-arrow close icon. WebviewFallback is handed over for
                    // the case where the helper cannot open a custom tab.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(PIJamaicaActivity.this, R.color.colorPrimary));
                    builder.setExitAnimations(PIJamaicaActivity.this,
                            android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    builder.setCloseButtonIcon(
                            IOUtils.getBitmapFromDrawable(PIJamaicaActivity.this, R.drawable.ic_arrow_back_black_24dp));
                    CustomTabsIntent customTabsIntent = builder.build();
                    CustomTabActivityHelper.openCustomTab(
                            PIJamaicaActivity.this, customTabsIntent, Uri.parse(url), new WebviewFallback());
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        // Sits outside the try, so the request is sent even if binding failed part way.
        getPiDetails();

    }

    @Override
    public void onClick(View v) {
        // Only the header id is handled; other views passed here are ignored.
        if (v.getId() == R.id.incentiveContainers1) {
            // Flips the body between GONE and VISIBLE and swaps the arrow icon to match.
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
     * Sends the user's encoded login to the PI endpoint, then fills the views from the response in
     * the success callback. All failures are logged to Crashlytics rather than surfaced.
     */
    private void getPiDetails() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The login is passed through IOUtils.encodeString before being sent as NtId.
            jsonObject.put("NtId", IOUtils.encodeString(Utility.getNTLogin(this)));

            String url = "https://api.example/portal/api/EncryptAPIController/GetPIForJamaica";

            // The success callback receives an untyped Object and casts it to JSONObject.
            Network.postWithDialog(this, url, jsonObject, new INetwork() {
                @Override
                public void success(Object response) {


                    String statusCode;
                    try {
                        JSONObject jsonObject = (JSONObject) response;
                        // getString and getJSONObject throw when a key is missing. The response
                        // must therefore contain statusCode, statusMessage and a result object;
                        // otherwise control jumps to the outer catch and no visibility changes
                        // happen.
                        statusCode = jsonObject.getString("statusCode");
                        jsonObject.getString("statusMessage");
                        JSONObject result = jsonObject.getJSONObject("result");

                        // Any statusCode other than "1" (compared case-insensitively) hides the
                        // section. With "1" but no PIDetailsForJamaica key, nothing here changes
                        // and the header keeps its layout visibility.
                        if (!statusCode.equalsIgnoreCase("1")) {
                            performanceIncHeader.setVisibility(View.GONE);
                        } else if (result.has("PIDetailsForJamaica")) {
                            try {
                                // On a good response the detail body starts expanded, with the
                                // matching arrow.
                                performanceIncSub.setVisibility(View.VISIBLE);
                                performanceArrow.setImageResource(R.drawable.ic_expand_less_black_24dp);

                                JSONObject details = result.getJSONObject("PIDetailsForJamaica");
                                // optString returns "" for absent keys, so a missing field shows
                                // as blank text instead of throwing.
                                String level = details.optString("Level");
                                String projectId = details.optString("ProjectId");
                                String DOJ = details.optString("DOJ");
                                        String eligibleStatus1 = details.optString("EligibleStatus1");
                                        String piPayOut1 = details.optString("PiPayOut1");

                                       String eligibleStatus2 = details.optString("EligibleStatus2");
                                       String  piPayOut2 = details.optString("PiPayOut2");

                                        String eligibleStatus3 = details.optString("EligibleStatus3");
                                        String piPayOut3 = details.optString("PiPayOut3");

                                        String eligibleStatus4 = details.optString("EligibleStatus4");
                                        String piPayOut4 = details.optString("PiPayOut4");

                                        String eligibleStatus5 = details.optString("EligibleStatus5");
                                        String piPayOut5 = details.optString("PiPayOut5");

                                        String eligibleStatus6 = details.optString("EligibleStatus6");
                                        String piPayOut6 = details.optString("PiPayOut6");

                                        String payoutMonth1 = details.optString("PayoutMonth1");
                                        String payoutMonth2 = details.optString("PayoutMonth2");
                                        String payoutMonth3 = details.optString("PayoutMonth3");
                                        String payoutMonth4 = details.optString("PayoutMonth4");
                                        String payoutMonth5 = details.optString("PayoutMonth5");
                                        String payoutMonth6 = details.optString("PayoutMonth6");


                                        String performanceMonth1 = details.optString("PerformanceMonth1");
                                        String performanceMonth2 = details.optString("PerformanceMonth2");
                                        String performanceMonth3 = details.optString("PerformanceMonth3");
                                        String performanceMonth4 = details.optString("PerformanceMonth4");
                                        String performanceMonth5 = details.optString("PerformanceMonth5");
                                        String performanceMonth6 = details.optString("PerformanceMonth6");

                                        String targetAmount1 = details.optString("TargetAmount1");
                                        String targetAmount2 = details.optString("TargetAmount2");
                                        String targetAmount3 = details.optString("TargetAmount3");
                                        String targetAmount4 = details.optString("TargetAmount4");
                                        String targetAmount5 = details.optString("TargetAmount5");
                                        String targetAmount6 = details.optString("TargetAmount6");


                                // set employee level
                            Utility.setEmployeeLevel(PIJamaicaActivity.this, level);

                                projectID.setText(projectId);
                                // DOJ is converted with Utils.getDateFromServerDate before
                                // display, while ProjectId is shown as received.
                                doj.setText(Utils.getDateFromServerDate(DOJ));

                                //show top Container
                                findViewById(R.id.topContainer).setVisibility(View.VISIBLE);

                                performanceIncHeader.setVisibility(View.VISIBLE);

                                // Reduces each status to one of two labels by prefix, and the
                                // match is case-sensitive. For example, "Not met target" gives
                                // "Not Eligible", while "not met" and an absent value ("") both
                                // give "Eligible".
                                eligibleStatus1 =   eligibleStatus1.startsWith("Not") ? "Not Eligible" : "Eligible";
                                eligibleStatus2 =   eligibleStatus2.startsWith("Not") ? "Not Eligible" : "Eligible";
                                eligibleStatus3 =   eligibleStatus3.startsWith("Not") ? "Not Eligible" : "Eligible";
                                eligibleStatus4 =   eligibleStatus4.startsWith("Not") ? "Not Eligible" : "Eligible";
                                eligibleStatus5 =   eligibleStatus5.startsWith("Not") ? "Not Eligible" : "Eligible";
                                eligibleStatus6 =   eligibleStatus6.startsWith("Not") ? "Not Eligible" : "Eligible";

                                // The locals above share names with the fields, so the TextView
                                // fields must be reached through PIJamaicaActivity.this.
                                PIJamaicaActivity.this.eligibleStatus1.setText(eligibleStatus1);
                                PIJamaicaActivity.this.eligibleStatus2.setText(eligibleStatus2);
                                PIJamaicaActivity.this.eligibleStatus3.setText(eligibleStatus3);
                                PIJamaicaActivity.this.eligibleStatus4.setText(eligibleStatus4);
                                PIJamaicaActivity.this.eligibleStatus5.setText(eligibleStatus5);
                                PIJamaicaActivity.this.eligibleStatus6.setText(eligibleStatus6);

                                month1.setText(performanceMonth1);
                                month2.setText(performanceMonth2);
                                month3.setText(performanceMonth3);
                                month4.setText(performanceMonth4);
                                month5.setText(performanceMonth5);
                                month6.setText(performanceMonth6);

                                PIJamaicaActivity.this.payoutMonth1.setText(payoutMonth1);
                                PIJamaicaActivity.this.payoutMonth2.setText(payoutMonth2);
                                PIJamaicaActivity.this.payoutMonth3.setText(payoutMonth3);
                                PIJamaicaActivity.this.payoutMonth4.setText(payoutMonth4);
                                PIJamaicaActivity.this.payoutMonth5.setText(payoutMonth5);
                                PIJamaicaActivity.this.payoutMonth6.setText(payoutMonth6);

                                target1.setText(targetAmount1);
                                target2.setText(targetAmount2);
                                target3.setText(targetAmount3);
                                target4.setText(targetAmount4);
                                target5.setText(targetAmount5);
                                target6.setText(targetAmount6);

                                // A payout of "-" or an empty string is displayed as "0". For
                                // example, "1500" is shown unchanged, while a missing PiPayOut1
                                // key shows "0".
                                PIJamaicaActivity.this.piPayOut1.setText(!piPayOut1.equalsIgnoreCase("-") && !piPayOut1.isEmpty() ? piPayOut1 : "0");
                                PIJamaicaActivity.this.piPayOut2.setText(!piPayOut2.equalsIgnoreCase("-") && !piPayOut2.isEmpty() ? piPayOut2 : "0");
                                PIJamaicaActivity.this.piPayOut3.setText(!piPayOut3.equalsIgnoreCase("-") && !piPayOut3.isEmpty() ? piPayOut3 : "0");
                                PIJamaicaActivity.this.piPayOut4.setText(!piPayOut4.equalsIgnoreCase("-") && !piPayOut4.isEmpty() ? piPayOut4 : "0");
                                PIJamaicaActivity.this.piPayOut5.setText(!piPayOut5.equalsIgnoreCase("-") && !piPayOut5.isEmpty() ? piPayOut5 : "0");
                                PIJamaicaActivity.this.piPayOut6.setText(!piPayOut6.equalsIgnoreCase("-") && !piPayOut6.isEmpty() ? piPayOut6 : "0");

                            } catch (Exception e) {
                                // Hiding the header here lets the empty-state check below show
                                // notItems when nothing else is visible.
                                performanceIncHeader.setVisibility(View.GONE);
                                FirebaseCrashlytics.getInstance().log(e.toString());
                            }

                        }
                        // notItems appears only when both the PI section and the other-incentive
                        // container are GONE; otherwise it is hidden.
                        if (performanceIncHeader.getVisibility() == View.GONE && otherIncentiveContainer.getVisibility() == View.GONE) {
                            notItems.setVisibility(View.VISIBLE);
                        } else {
                            notItems.setVisibility(View.GONE);
                        }


                    } catch (Exception e) {
                        // Also catches the ClassCastException raised if the response is not a
                        // JSONObject.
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

    /**
     * Builds one expandable row showing incentiveName and amount, with one sub-row per subList
     * entry that has a Payout. The row is appended to otherIncentiveContainer.
     */
    private void setIncentives(String incentiveName, String amount, JSONArray subList) {
        // An empty subList adds nothing and leaves the container's visibility unchanged.
        if (subList.length() > 0) {
            otherIncentiveContainer.setVisibility(View.VISIBLE);
            final View oi = getLayoutInflater().inflate(R.layout.other_incentive_list_item, null);
            ImageView arrow = oi.findViewById(R.id.imageView1);
            TextView item = oi.findViewById(R.id.item_title);
            item.setText(incentiveName);
            TextView amountTV = oi.findViewById(R.id.amount);
            // An empty amount leaves the text blank; otherwise the R.string.rs prefix is put in
            // front. For example, amount "250" shows as the prefix followed by 250.
            amountTV.setText(amount.equals("") ? "" : getResources().getString(R.string.rs) + amount);
            LinearLayout sub_item = oi.findViewById(R.id.sub_item);
            // Each row toggles its own sub_item list and arrow, independent of the other rows and
            // of the PI header.
            oi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sub_item.getVisibility() == View.GONE) {
                        sub_item.setVisibility(View.VISIBLE);
                        arrow.setImageResource(R.drawable.ic_expand_less_black_24dp);
                    } else {
                        sub_item.setVisibility(View.GONE);
                        arrow.setImageResource(R.drawable.ic_expand_more_black_24dp);
                    }
                }
            });
            for (int i = 0; i < subList.length(); i++) {
                try {
                    // An element that is not a JSONObject throws here; it is logged and the loop
                    // moves on to the next element.
                    JSONObject incentives = (JSONObject) subList.get(i);
                    // Entries without a Payout key are skipped. A missing Amount still shows the
                    // rs prefix with nothing after it.
                    if (incentives.has("Payout")) {
                        View sub = getLayoutInflater().inflate(R.layout.other_incentive_sub_list_item, null);
                        TextView payout = sub.findViewById(R.id.payout);
                        payout.setText(incentives.optString("Payout", ""));
                        TextView payAmount = sub.findViewById(R.id.amount1);
                        payAmount.setText(this.getResources().getString(R.string.rs) + incentives.optString("Amount", ""));
                        sub_item.addView(sub);
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }

            // The row is added only after all its sub-rows are filled, so it appears complete.
            otherIncentiveContainer.addView(oi);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the activity. super is still called, and its return value is
        // passed back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }




}
