/*
 * Shows the signed-in user's profile from values stored earlier through Utility, then fills in two
 * server-backed sections. onCreate sets the action bar title from the "title" extra, fills the
 * text views and avatar, and calls getHinNumber. getHinNumber's success callback shows or hides
 * the hub number and then calls getCodesAPI. getCodesAPI adds one label/value row per returned
 * item to codesContainer. Tapping the hub number copies the text after its colon to the clipboard.
 */
package com.pelbeza.onesutherland.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.views.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyProfileActivity extends BaseActivity {
    /**
     * Kept as fields because the click listener and the network callbacks update these views after
     * onCreate returns.
     */
    TextView hinNumber;
    LinearLayout codesMainContainer, codesContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        try {
            // If the activity starts without extras, getString throws NullPointerException. The
            // catch at the end of onCreate swallows it, and the rest of this setup, including both
            // requests, is skipped.
            Bundle bundleTitle = this.getIntent().getExtras();
            String profileTitle = bundleTitle.getString("title");
            ActionBar actionbar = getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setTitle(profileTitle);
            }
            TextView commonTxt = findViewById(R.id.commonTxt);
            commonTxt.setTextIsSelectable(true);
            commonTxt.setFocusable(true);
            commonTxt.setFocusableInTouchMode(true);
            TextView empName = findViewById(R.id.empName);
            TextView empID = findViewById(R.id.empID);
            TextView empProgramName = findViewById(R.id.empProgramName);
            TextView empFacilityName = findViewById(R.id.empFacilityName);
            TextView empEmail = findViewById(R.id.empEmail);
            TextView empCountryName = findViewById(R.id.empCountryName);
            hinNumber = findViewById(R.id.hinNumber);
            codesMainContainer = findViewById(R.id.codesMainContainer);
            codesContainer = findViewById(R.id.codesContainer);

            CircleImageView image = findViewById(R.id.avatarImage);

            // An empty name or the literal text "null" falls back to the NT login. The employee ID
            // is then appended, so an empty name with login "abc" and ID "123" shows "abc (123)".
            empName.setText(((Utility.getEmpName(this).equals("") || Utility.getEmpName(this).equalsIgnoreCase("null")) ? Utility.getNTLogin(this) : Utility.getEmpName(this)));
            empName.append(" (" + Utility.getEmpID(this) + ")");
            // The view with id empID shows the designation, or "[No Designation]" when none is
            // stored. The next lines use the same empty-string fallback pattern.
            empID.setText(Utility.getDesignation(this).equalsIgnoreCase("") ? "[No Designation]" : Utility.getDesignation(this));
            empProgramName.setText(Utility.getProgram(this).equalsIgnoreCase("") ? "[No Program]" : Utility.getProgram(this));
            empFacilityName.setText(Utility.getFacility(this).equalsIgnoreCase("") ? "[No Facility]" : Utility.getFacility(this));
            empEmail.setText(Utility.getEmailID(this).equalsIgnoreCase("") ? "[No Email ID]" : Utility.getEmailID(this));
            empCountryName.setText(Utility.getCountryName(this).equalsIgnoreCase("") ? "[No Country name]" : Utility.getCountryName(this));
            String url = Utility.getUserPhoto(MyProfileActivity.this);
            // Glide shows avatar2 until the stored photo URL loads and center-crops the result
            // into the circular view.
            Glide.with(this).load(url).apply(new RequestOptions().placeholder(R.drawable.avatar2)//placeholder while loading
                    .centerCrop()).into(image);
            // Hidden until getHinNumber gets a status of "1" and fills it in.
            hinNumber.setVisibility(View.GONE);
            // Copies the part after ":" to the clipboard
            hinNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String data = hinNumber.getText().toString();
                        // Only the second segment after splitting on ":" is copied, trimmed. "HIN:
                        // 1234" copies "1234", "A:B:C" copies "B", and text without a colon copies
                        // nothing and shows no toast.
                        if (data.split(":").length > 1) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", data.split(":")[1].trim());
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(getApplicationContext(), "Code copied", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception exe) {
                        FirebaseCrashlytics.getInstance().log(exe.toString());
                    }
                }
            });
            getHinNumber();
        } catch (Exception exe) {
            FirebaseCrashlytics.getInstance().log(exe.toString());
        }

    }


    /**
     * Picks the Html.fromHtml overload for the running API level. FROM_HTML_MODE_LEGACY on N and
     * above gives the same parsing as the single-argument form used before N.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void getHinNumber() {
        try {
            JSONObject reqJson = new JSONObject();
            // NtId is sent here as stored, without the IOUtils.encodeString step that getCodesAPI
            // applies.
            reqJson.put("NtId", (Utility.getNTLogin(this)));
            Network.postWithDialog(MyProfileActivity.this, "https://transport.corp.example/portal/api/EncryptAPIController/GetBenefitHub", reqJson, new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        JSONObject responseObj = (JSONObject) response;
                        String statusCode = responseObj.getString("statusCode");
                        String statusMessage = responseObj.getString("statusMessage");
                        if (statusCode.equalsIgnoreCase("1")) {

                            // Here result is a single object. HnNumber is shown as received, and
                            // the click listener later splits it on ":".
                            JSONObject resultObject = responseObj.getJSONObject("result");
                            hinNumber.setVisibility(View.VISIBLE);
                            hinNumber.setText(resultObject.getString("HnNumber"));

                        } else {
                            hinNumber.setVisibility(View.GONE);
                        }
                        // The codes request runs after any status, so the two calls always run in
                        // sequence. It is skipped only when an exception is thrown earlier in this
                        // block.
                        getCodesAPI();
                    } catch (Exception exe) {
                        FirebaseCrashlytics.getInstance().log(exe.toString());
                    }
                }

                @Override
                public void fail(String message) {


                }
            });


        } catch (Exception exc) {
            FirebaseCrashlytics.getInstance().log(exc.toString());
        }
    }

    private void getCodesAPI() {
        try {

            JSONObject reqJson = new JSONObject();

            // Both values are encoded with IOUtils.encodeString before sending, unlike the
            // hub-number request.
            reqJson.put("NtId", IOUtils.encodeString(Utility.getNTLogin(this)));

            reqJson.put("Country", IOUtils.encodeString(Utility.getCountryCode(this)));

            Network.postWithDialog(MyProfileActivity.this, "https://transport.corp.example/portal/api/PaySlipPhilippinesAPI/GetProfile", reqJson, new INetwork() {
                @Override
                public void success(Object response) {
                    try {

                        JSONObject responseObj = (JSONObject) response;
                        String statusCode = responseObj.getString("statusCode");
                        String statusMessage = responseObj.getString("statusMessage");
                        if (statusCode.equalsIgnoreCase("1")) {


                            JSONObject resultObject = responseObj.getJSONObject("result");
                            // The rows come from result.ProfileDetailsForPHL.Items. If any level
                            // of that path is missing, getJSONObject or getJSONArray throws, the
                            // error is logged, and no rows are added.
                            JSONArray profileArray = resultObject.getJSONObject("ProfileDetailsForPHL").getJSONArray("Items");
                            // This is the only place the section is made visible, and only when at
                            // least one item is returned.
                            if (profileArray.length() > 0) {
                                codesMainContainer.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < profileArray.length(); i++) {
                                JSONObject profileItem = profileArray.getJSONObject(i);
                                // With a null parent, the root's layout_ attributes in the XML are
                                // not applied, and addView gives the row the container's default
                                // layout params. Missing Label or Value becomes "" through
                                // optString, and the value is prefixed with " : ".
                                View viewProfileView = LayoutInflater.from(MyProfileActivity.this).inflate(R.layout.inflate_profile_view, null);
                                ((TextView) viewProfileView.findViewById(R.id.key)).setText(profileItem.optString("Label"));
                                ((TextView) viewProfileView.findViewById(R.id.value)).setText(" : " + profileItem.optString("Value"));
                                // Rows are appended and the container is never cleared in this
                                // class. Each getCodesAPI call adds its own full set of rows.
                                codesContainer.addView(viewProfileView);
                            }


                        }
                    } catch (Exception exe) {
                        FirebaseCrashlytics.getInstance().log(exe.toString());
                    }
                }

                @Override
                public void fail(String message) {


                }
            });


        } catch (Exception exc) {
            FirebaseCrashlytics.getInstance().log(exc.toString());
        }
    }

}
