/*
 * Shows one employee's performance-incentive figures for six months, fetched from a server after
 * the screen is built. onCreate binds the header, the six rows of month, payout month, target,
 * eligibility and payout views, and a policy link that opens in a Custom Tab. It then calls
 * getPiDetails, whose network callback fills those views and decides which sections and the
 * empty-state text to show. The incentive header toggles its detail section through onClick, and
 * setIncentives appends expandable rows to a second container. The empty-state check reads the
 * visibility of both containers, so it depends on what they hold when the response arrives.
 */
package com.pelbeza.onesutherland.activities;

import android.graphics.Bitmap;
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
 * Registered as the click listener only on the incentive header in onCreate; onClick ignores any
 * other view id.
 */
public class PIPHLActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Six rows of five views each. Row n is filled from the response keys ending in n, so
     * EligibleStatus3 and PiPayOut3 go to row 3.
     */
    TextView projectID, doj;
    TextView month1, payoutMonth1, target1, eligibleStatus1, piPayOut1;
    TextView month2, payoutMonth2, target2, eligibleStatus2, piPayOut2;
    TextView month3, payoutMonth3, target3, eligibleStatus3, piPayOut3;
    TextView month4, payoutMonth4, target4, eligibleStatus4, piPayOut4;
    TextView month5, payoutMonth5, target5, eligibleStatus5, piPayOut5;
    TextView month6, payoutMonth6, target6, eligibleStatus6, piPayOut6;
    /**
     * notItems is the empty-state text, shown only when neither incentive container is visible
     * after a response.
     */
    TextView performanceIncentive, notItems;
    TextView policyDocument;
    /**
     * performanceIncHeader is the tappable header, performanceIncSub is the section it expands,
     * and otherIncentiveContainer is the parent for rows added by setIncentives.
     */
    LinearLayout performanceIncHeader, otherIncentiveContainer, performanceIncSub;
    ImageView performanceArrow;
    /**
     * Address of the policy document opened by the policyDoc link. getPiDetails declares a local
     * url of its own that shadows this field.
     */
    String url = "https://frontpage.company.example/sites/peopleportal/India/Shared%20Documents/Policies/POL_PI%20Policy%20for%20L1-%20L3%20in%20Service%20Delivery_IND.pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pi_jamaica);

        // Setup exceptions are logged to Crashlytics rather than thrown, so getPiDetails below
        // still runs even if part of the setup failed.
        try {
            ActionBar actionBar = getSupportActionBar();
            // The title comes from the launching intent's "title" extra and is set only when an
            // action bar exists.
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                Bundle extra = getIntent().getExtras();
                String title = extra.getString("title");
                actionBar.setTitle(title);
            }

            projectID = findViewById(R.id.projectID);
            doj = findViewById(R.id.doj);
            notItems = findViewById(R.id.notItems);

            performanceIncentive = findViewById(R.id.performanceIncentive);
            performanceArrow = findViewById(R.id.performanceArrow);
            otherIncentiveContainer = findViewById(R.id.otherIncentiveContainer);
            // The header and the section use different ids: incentiveContainers1 is the tappable
            // header that onClick checks for, and incentiveContainer is the section that is shown
            // or hidden.
            performanceIncHeader = findViewById(R.id.incentiveContainers1);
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
            // The accent colour plus the underline flag make the text look like a link. The
            // underline is OR'ed onto the existing paint flags so the other flags survive.
            policyDocument.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            policyDocument.setPaintFlags(policyDocument.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            policyDocument.setText("Click here to view PI Policy");
            policyDocument.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a Custom Tab with the app's primary colour, slide exit animations and
                    // a back-arrow close icon. CustomTabActivityHelper then opens the field url
                    // with it, with a WebviewFallback passed along.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(PIPHLActivity.this, R.color.colorPrimary));
                    builder.setExitAnimations(PIPHLActivity.this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    Bitmap bitmap = IOUtils.getBitmapFromDrawable(PIPHLActivity.this, R.drawable.ic_arrow_back_black_24dp);
                    builder.setCloseButtonIcon(bitmap);
                    CustomTabsIntent customTabsIntent = builder.build();
                    CustomTabActivityHelper.openCustomTab(PIPHLActivity.this, customTabsIntent, Uri.parse(url), new WebviewFallback());
                }
            });

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }
        // Called after setup so the views the callback writes to are already bound.
        getPiDetails();
    }

    @Override
    public void onClick(View v) {
        // Toggle example: if the section is GONE, a tap shows it and sets the expand-less arrow; a
        // second tap hides it and restores expand-more. Any state other than GONE, including
        // INVISIBLE, counts as open.
        if (v.getId() == R.id.incentiveContainers1) {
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
     * Posts the encoded NT login as "NtId" through Network.postWithDialog and fills the screen in
     * the success callback.
     */
    private void getPiDetails() {

        try {
            String url = "https://transport.company.example/portal/api/PaySlipPhilippinesAPI/GetPIForPHL";
            JSONObject jsonObject = new JSONObject();
            // The login goes through IOUtils.encodeString before it is put in the request body.
            jsonObject.put("NtId", IOUtils.encodeString(Utility.getNTLogin(this)));
            Network.postWithDialog(this, url, jsonObject, new INetwork() {
                @Override
                public void success(Object object) {
                    try {
                        JSONObject jsonObject = (JSONObject) object;
                        // statusCode is compared as a string, ignoring case. "1" means success;
                        // any other value, such as "0", hides the header.
                        String statusCode = jsonObject.getString("statusCode");
                        jsonObject.getString("statusMessage");

                        // result is read before the status check. A response without a "result"
                        // object throws into the outer catch, so neither the header nor notItems
                        // is updated.
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (statusCode.equalsIgnoreCase("1")) {
                            // With status "1" but no PIDetailsForPHL key, the header keeps its
                            // current visibility and only the empty-state check below runs.
                            if (result.has("PIDetailsForPHL")) {
                                try {
                                    // The section is expanded, with the matching arrow, before
                                    // parsing, so the filled data appears open.
                                    performanceIncSub.setVisibility(View.VISIBLE);
                                    performanceArrow.setImageResource(R.drawable.ic_expand_less_black_24dp);
                                    JSONObject jobj = result.getJSONObject("PIDetailsForPHL");
                                    jobj.optString("EmpId");
                                    jobj.optString("Name");

                                    // optString returns an empty string for missing keys, so
                                    // absent fields show as blank text instead of throwing.
                                    String level = jobj.optString("Level");
                                    String projId = jobj.optString("ProjectId");
                                    jobj.optString("Program");
                                    String dateOfJoining = jobj.optString("DOJ");
                                    jobj.optString("Monthly");


                                    String eligibleStatus11 = jobj.optString("EligibleStatus1");
                                    String piPayOut11 = jobj.optString("PiPayOut1");
                                    String eligibleStatus22 = jobj.optString("EligibleStatus2");
                                    String piPayOut22 = jobj.optString("PiPayOut2");
                                    String eligibleStatus33 = jobj.optString("EligibleStatus3");
                                    String piPayOut33 = jobj.optString("PiPayOut3");
                                    String eligibleStatus44 = jobj.optString("EligibleStatus4");
                                    String piPayOut44 = jobj.optString("PiPayOut4");
                                    String eligibleStatus55 = jobj.optString("EligibleStatus5");
                                    String piPayOut55 = jobj.optString("PiPayOut5");
                                    String eligibleStatus66 = jobj.optString("EligibleStatus6");
                                    String piPayOut66 = jobj.optString("PiPayOut6");

                                    String payOutMonth11 = jobj.optString("PayoutMonth1");
                                    String payOutMonth22 = jobj.optString("PayoutMonth2");
                                    String payOutMonth33 = jobj.optString("PayoutMonth3");
                                    String payOutMonth44 = jobj.optString("PayoutMonth4");
                                    String payOutMonth55 = jobj.optString("PayoutMonth5");
                                    String payOutMonth66 = jobj.optString("PayoutMonth6");

                                    String performanceMonth11 = jobj.optString("PerformanceMonth1");
                                    String performanceMonth22 = jobj.optString("PerformanceMonth2");
                                    String performanceMonth33 = jobj.optString("PerformanceMonth3");
                                    String performanceMonth44 = jobj.optString("PerformanceMonth4");
                                    String performanceMonth55 = jobj.optString("PerformanceMonth5");
                                    String performanceMonth66 = jobj.optString("PerformanceMonth6");

                                    String targetAmount11 = jobj.optString("TargetAmount1");
                                    String targetAmount22 = jobj.optString("TargetAmount2");
                                    String targetAmount33 = jobj.optString("TargetAmount3");
                                    String targetAmount44 = jobj.optString("TargetAmount4");
                                    String targetAmount55 = jobj.optString("TargetAmount5");
                                    String targetAmount66 = jobj.optString("TargetAmount6");

                                    // Stores the level through Utility.setEmployeeLevel before any
                                    // view is filled.
                                    Utility.setEmployeeLevel(PIPHLActivity.this, level);

                                    projectID.setText(projId);
                                    // DOJ is reformatted by Utils.getDateFromServerDate before
                                    // display. topContainer and the header become visible only on
                                    // this successful path.
                                    doj.setText(Utils.getDateFromServerDate(dateOfJoining));
                                    findViewById(R.id.topContainer).setVisibility(View.VISIBLE);
                                    performanceIncHeader.setVisibility(View.VISIBLE);


                                    // Eligibility is reduced to two labels by a case-sensitive
                                    // prefix test. "Not Eligible" or "Not met" gives "Not
                                    // Eligible", while "not eligible", "Eligible" or an empty
                                    // value gives "Eligible".
                                    eligibleStatus1.setText(eligibleStatus11.startsWith("Not") ? "Not Eligible" : "Eligible");
                                    eligibleStatus2.setText(eligibleStatus22.startsWith("Not") ? "Not Eligible" : "Eligible");
                                    eligibleStatus3.setText(eligibleStatus33.startsWith("Not") ? "Not Eligible" : "Eligible");
                                    eligibleStatus4.setText(eligibleStatus44.startsWith("Not")  ? "Not Eligible" : "Eligible");
                                    eligibleStatus5.setText(eligibleStatus55.startsWith("Not")  ? "Not Eligible" : "Eligible");
                                    eligibleStatus6.setText(eligibleStatus66.startsWith("Not")  ? "Not Eligible" : "Eligible");

                                    // month rows show the PerformanceMonth values and payoutMonth
                                    // rows show the PayoutMonth values, both as received.
                                    month1.setText(performanceMonth11);
                                    month2.setText(performanceMonth22);
                                    month3.setText(performanceMonth33);
                                    month4.setText(performanceMonth44);
                                    month5.setText(performanceMonth55);
                                    month6.setText(performanceMonth66);

                                    payoutMonth1.setText(payOutMonth11);
                                    payoutMonth2.setText(payOutMonth22);
                                    payoutMonth3.setText(payOutMonth33);
                                    payoutMonth4.setText(payOutMonth44);
                                    payoutMonth5.setText(payOutMonth55);
                                    payoutMonth6.setText(payOutMonth66);

                                    // Target amounts are shown as received, with no currency
                                    // prefix or formatting.
                                    target1.setText(targetAmount11);
                                    target2.setText(targetAmount22);
                                    target3.setText(targetAmount33);
                                    target4.setText(targetAmount44);
                                    target5.setText(targetAmount55);
                                    target6.setText(targetAmount66);

                                    // A missing or "-" payout is shown as zero
                                    piPayOut1.setText((piPayOut11.equalsIgnoreCase("-") || piPayOut11.isEmpty() ? "0" : piPayOut11));
                                    // Example: "-" or "" displays "0", while "1,200" is shown
                                    // unchanged.
                                    piPayOut2.setText((piPayOut22.equalsIgnoreCase("-") || piPayOut22.isEmpty() ? "0" : piPayOut22));
                                    piPayOut3.setText((piPayOut33.equalsIgnoreCase("-") || piPayOut33.isEmpty() ? "0" : piPayOut33));
                                    piPayOut4.setText((piPayOut44.equalsIgnoreCase("-") || piPayOut44.isEmpty() ? "0" : piPayOut44));
                                    piPayOut5.setText((piPayOut55.equalsIgnoreCase("-") || piPayOut55.isEmpty() ? "0" : piPayOut55));
                                    piPayOut6.setText((piPayOut66.equalsIgnoreCase("-") || piPayOut66.isEmpty() ? "0" : piPayOut66));

                                } catch (Exception ex) {
                                    // Any failure while parsing or filling hides the header. The
                                    // empty-state check below can then show notItems if
                                    // otherIncentiveContainer is also GONE.
                                    performanceIncHeader.setVisibility(View.GONE);
                                    FirebaseCrashlytics.getInstance().log(ex.toString());
                                }
                            }

                        } else {
                            // A status other than "1" hides the header, even if it was visible
                            // before.
                            performanceIncHeader.setVisibility(View.GONE);
                        }

                        // Runs for every response that gets this far. notItems is shown only when
                        // both the header and otherIncentiveContainer are GONE; INVISIBLE on
                        // either counts as visible here.
                        if (performanceIncHeader.getVisibility() == View.GONE && otherIncentiveContainer.getVisibility() == View.GONE) {
                            notItems.setVisibility(View.VISIBLE);
                        } else {
                            notItems.setVisibility(View.GONE);
                        }

                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().log(ex.toString());
                    }
                }

                @Override
                public void fail(String networkResponse) {

                }
            });
        } catch (Exception ex) {
            // Catches failures while building the request, such as a JSONException from put.
            FirebaseCrashlytics.getInstance().log(ex.toString());

        }
    }

    /**
     * Adds one expandable row per call to otherIncentiveContainer. An empty subList adds
     * nothing and leaves the container's visibility unchanged, and each call appends a new row.
     */
    private void setIncentives(String incentiveName, String amount, JSONArray subList) {
        // A null subList throws NullPointerException here, before anything is added.
        if (subList.length() > 0) {
            otherIncentiveContainer.setVisibility(View.VISIBLE);
            // Inflated with a null parent, so the row is attached only by the addView at the end,
            // after its sub-items are in place.
            View view = getLayoutInflater().inflate(R.layout.other_incentive_list_item, null);
            TextView itemTitle = view.findViewById(R.id.item_title);

            ImageView arrow = view.findViewById(R.id.imageView1);

            itemTitle.setText(incentiveName);
            TextView amount1 = view.findViewById(R.id.amount);

            // Amount example: "" leaves the amount blank, and "500" shows the R.string.rs text
            // followed by 500. A null amount would throw on equals.
            if (amount.equals("")) {
                amount1.setText("");
            } else {
                amount1.setText(getResources().getString(R.string.rs) + amount);
            }

            // The listener captures itemsContainer and arrow, so each row toggles only its own
            // sub-items and arrow. It flips GONE to VISIBLE and back, like onClick.
            final LinearLayout itemsContainer = view.findViewById(R.id.sub_item);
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

            // Only elements that are JSON objects with a "Payout" key become sub-rows; a missing
            // "Amount" shows just the currency prefix. A non-object element fails the cast and is
            // logged, and the loop moves on to the next element.
            for (int i = 0; i < subList.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) subList.get(i);
                    if (jsonObject.has("Payout")) {
                        String payoutVal = jsonObject.optString("Payout", "");
                        String amountVal = jsonObject.optString("Amount", "");
                        View subView = getLayoutInflater().inflate(R.layout.other_incentive_sub_list_item, null);
                        TextView payout1 = subView.findViewById(R.id.payout);
                        payout1.setText(payoutVal);
                        TextView amount2 = subView.findViewById(R.id.amount1);
                        amount2.setText(getResources().getString(R.string.rs) + amountVal);
                        itemsContainer.addView(subView);
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().log(ex.toString());
                }
            }
            otherIncentiveContainer.addView(view);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation closes this screen; the super call still runs and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
