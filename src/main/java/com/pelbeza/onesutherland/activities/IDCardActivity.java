/*
 * Shows a two-sided digital ID card that flips between its front and back. onCreate finds the
 * views, loads the two flip animators and sets the camera distance, then posts the user's NTID to
 * fetch the card details. On a status of "1" the success callback fills in the name, ID, issue
 * date, address and photo. Any other status shows an alert whose button closes the activity.
 * flipCard toggles mIsBackVisible and swaps which face each animator targets, and both the
 * on-screen button and the menu item call it.
 */
package com.pelbeza.onesutherland.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;

import org.json.JSONObject;

public class IDCardActivity extends BaseActivity {

    private View mCardBackLayout;
    private View mCardFrontLayout;
    /**
     * mSetRightOut always animates the face that is leaving, and mSetLeftIn always animates the
     * face that is arriving.
     */
    private AnimatorSet mSetRightOut;
    private AnimatorSet mSetLeftIn;
    /**
     * false means the front face is showing, which is the layout's starting state.
     */
    private boolean mIsBackVisible = false;
    private TextView employeeName;
    private TextView employeeID;
    private TextView issueDateTV;
    private TextView corporateAddressTV;
    private ImageView userImage;
    private Button flipbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card);

        // All the setup shares this try block. If getExtras() is null, the exception skips
        // findViews, the animator loading and the request, and is only logged.
        try {
            String mTitle = getIntent().getExtras().getString("title");

            ActionBar m_actBar = getSupportActionBar();
            if (m_actBar != null) {
                m_actBar.setDisplayHomeAsUpEnabled(true);
                m_actBar.setTitle(mTitle);
            }

            // Order matters here. changeCameraDistance reads the layout fields that findViews
            // sets, and the animators must be loaded before any flip can happen.
            findViews();
            loadAnimations();
            changeCameraDistance();

            getIDcard();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.id_card_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        if (item_id == android.R.id.home) {
            finish();
        } else if (item_id == R.id.flip) {
            // The menu item and the button both go through flipCard, so mIsBackVisible stays in
            // step whichever one the user taps.
            flipCard();
        }
        return super.onOptionsItemSelected(item);
    }

    private void changeCameraDistance() {
        // The distance is scaled by screen density so the rotation looks the same on all screens;
        // for example, a density of 2.0 gives 16000. A large camera distance reduces the
        // perspective stretching of a view as it rotates.
        int distance = 8000;
        float scale = getResources().getDisplayMetrics().density * distance;
        mCardFrontLayout.setCameraDistance(scale);
        mCardBackLayout.setCameraDistance(scale);
    }

    private void loadAnimations() {
        // The casts assume that both animator resources have a set as their root element.
        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
    }

    private void findViews() {
        mCardBackLayout = (View) findViewById(R.id.card_back);
        mCardFrontLayout = (View) findViewById(R.id.card_front);
        employeeName = (TextView) findViewById(R.id.employeeName);
        employeeID = (TextView) findViewById(R.id.employeeID);
        issueDateTV = (TextView) findViewById(R.id.issueDate);
        corporateAddressTV = (TextView) findViewById(R.id.corporateAddress);
        userImage = findViewById(R.id.userImage);
        flipbtn = findViewById(R.id.flipBtn);
        flipbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipCard();
            }
        });
    }

    public void flipCard() {
        // Going to the back, the front face animates out and the back face animates in. The else
        // branch mirrors this to return to the front.
        if (!mIsBackVisible) {
            mSetRightOut.setTarget(mCardFrontLayout);
            mSetLeftIn.setTarget(mCardBackLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            // The flag changes as soon as the animations start, not when they end.
            mIsBackVisible = true;
        } else {
            mSetRightOut.setTarget(mCardBackLayout);
            mSetLeftIn.setTarget(mCardFrontLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = false;
        }
    }

    private void getIDcard() {
        try {
            JSONObject params = new JSONObject();
            // put can throw a JSONException, which the outer catch only logs, so no request is
            // sent.
            params.put("NTID", Utility.getNTLogin(this));
            Network.postWithDialog(IDCardActivity.this,
                    "https://transport.portal.example/portal/api/AppEncryptAPIController/GetDigitalIdCard",
                    params, new INetwork() {
                @Override
                public void success(Object res) {
                    try {
                        // The response is cast to a JSONObject. A different type throws and is
                        // only logged.
                        JSONObject jsonObject = (JSONObject) res;
                        String statusCode = jsonObject.getString("statusCode");
                        // getString throws when statusMessage is missing, so a response with
                        // status "1" and no message would also fill in nothing.
                        String statusMessage = jsonObject.getString("statusMessage");
                        if (statusCode.equalsIgnoreCase("1")) {
                            jsonObject = jsonObject.getJSONObject("result");
                            JSONObject idCardObject = jsonObject.getJSONObject("DigitalIdCardDetails");

                            // optString returns "" for a missing key, so the joined name can carry
                            // extra spaces; for example, with no Initial it starts with a space.
                            String initial = idCardObject.optString("Initial");
                            String firstName = idCardObject.optString("FirstName");
                            String lastName = idCardObject.optString("LastName");
                            String empID = idCardObject.optString("EmpId");
                            String issuedDate = idCardObject.optString("IssuedDate");
                            String corporateAddress = idCardObject.optString("CorporateAddress");
                            String userImage_str = idCardObject.optString("ImagePath");

                            employeeName.setText(initial + " " + firstName + " " + lastName);
                            employeeID.setText(empID);
                            // Skips both an empty value and the literal text "null", which
                            // optString returns for a JSON null. In either case the layout's own
                            // text is kept.
                            if (!issuedDate.equalsIgnoreCase("") && !issuedDate.equalsIgnoreCase("null")) {
                                issueDateTV.setText(Utils.getDateForIDIssue(issuedDate));
                            }
                            corporateAddressTV.setText(corporateAddress);
                            if (!userImage_str.equalsIgnoreCase("") && !userImage_str.equalsIgnoreCase("null")) {
                                // Glide shows the ava placeholder until the photo loads.
                                Glide.with(IDCardActivity.this)
                                        .load(userImage_str)
                                        .apply(new RequestOptions().placeholder
                                                (R.drawable.ava))
                                        .into(userImage);
                            }
                        }  else {
                            // Any status other than "1" shows statusMessage, and confirming the
                            // alert closes the card screen.
                            new AlertBox(IDCardActivity.this)
                                    .setMessage("Oops", statusMessage)
                                    .setConfirmText("ok")
                                    .setConfirmListener(new AlertBox.BoxInterface() {
                                        @Override
                                        public void clickListener(AlertBox alertBox) {
                                            finish();
                                        }
                                    }).show();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String res) {

                }
            });

        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

    }
}
