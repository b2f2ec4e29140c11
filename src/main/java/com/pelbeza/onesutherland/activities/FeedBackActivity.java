/*
 * Collects a star rating, an optional category and a free-text comment, then posts them as JSON.
 * The rating listener sets isAllow and enables the category and comment controls for every rating
 * except exactly 4 or 5. The submit handler and giveFeedback both read isAllow and blank out the
 * category and comment when those controls are disabled. A reply whose statusCode is "1" shows a
 * confirmation toast and closes the screen; any other code shows the server's statusMessage.
 */
package com.pelbeza.onesutherland.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    RatingBar ratingBar;
    Spinner categorySpinner;
    EditText description;
    Button  submitBtn;
    /**
     * Written only by the rating listener; true means the selected category and typed comment are
     * sent. It starts false, so they are ignored until a rating change enables them.
     */
    boolean isAllow = false;
    TextView categoryTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("Feedback");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        submitBtn = findViewById(R.id.submitBtn);
        ratingBar = findViewById(R.id.ratingBar);
        categorySpinner = findViewById(R.id.categorySpinner);

        // The first entry is a placeholder; the submit handler compares it case-insensitively and
        // sends an empty category when it is still selected.
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("Select category");
        spinnerArray.add("Suggestion");
        spinnerArray.add("Something is not quite right");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, spinnerArray);
        categorySpinner.setAdapter(spinnerAdapter);

        description =  findViewById(R.id.description);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // Only the exact values 4.0 and 5.0 disable the extra fields. Any other rating,
                // such as 3.0, enables them.
                if (rating == 5.0 || rating == 4.0) {
                    isAllow = false;
                    setViewEnable(false);
                }else {
                    isAllow = true;
                    setViewEnable(true);
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rating of 0 means no stars were chosen; submission is refused with a toast and
                // nothing is sent.
                if (ratingBar.getRating() == 0)
                    Toast.makeText(getApplicationContext(), "Rating should be given", Toast.LENGTH_SHORT).show();
                else {
                    String categorySpinnerText = categorySpinner.getSelectedItem().toString();
                    String category = "";
                    // For example, rating 5 with "Suggestion" selected sends "" because isAllow is
                    // false, while rating 2 with "Suggestion" selected sends "Suggestion".
                    if (!isAllow || categorySpinnerText.equalsIgnoreCase("select category"))
                        category = "";
                    else
                        category = categorySpinnerText;
                    // The float rating is turned into text by string concatenation, so 3 stars is
                    // sent as "3.0".
                    giveFeedback(category, ""+ratingBar.getRating());
                }
            }
        });
    }

    private void giveFeedback(String category, String rating) {
        try {

            String descriptionTxt = description.getText().toString().trim();
            String feedback;
            // Same rule as the category: the trimmed comment is sent only while isAllow is true,
            // otherwise it is an empty string, and a blank comment is also sent as "".
            if (!isAllow || descriptionTxt.equalsIgnoreCase(""))
                feedback = "";
            else
                feedback = descriptionTxt;

            JSONObject jsonObject = new JSONObject();
            // Builds the payload from the rating and category passed in, the trimmed comment, the
            // employee ID from Utility, and the device ID, device type and app version from
            // IOUtils.
            jsonObject.put("rating", rating);
            jsonObject.put("emp_id", Utility.getEmpID(this));
            jsonObject.put("DeviceID", IOUtils.getDeviceId(this));
            jsonObject.put("DeviceType", IOUtils.getDeviceType(this));
            jsonObject.put("category", category);
            jsonObject.put("FeedBack", feedback);
            jsonObject.put("version", IOUtils.getVersionNumber(this));

            Network.postWithDialog(this,
                    "https://transport.corp.example/app/api/EncryptAPIController/SaveFeedBackDetails",
                    jsonObject, new INetwork() {
                @Override
                public void success(Object data) {
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        String statusCode = jsonObject.getString("statusCode");
                        String statusMessage = jsonObject.getString("statusMessage");

                        // "1" is the only statusCode treated as success; any other value keeps the
                        // user on the screen and shows statusMessage. A reply missing either key
                        // throws, and the catch only logs it.
                        if (statusCode.equalsIgnoreCase("1")) {
                            Toast.makeText(getApplicationContext(), "Feedback submitted", Toast.LENGTH_SHORT).show();
                            finish();
                        } else
                            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                // A failed request does nothing here, so the form stays filled and can be
                // submitted again.
                @Override
                public void fail(String error) {

                }
            });
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables or disables the category and feedback labels, the comment box, the spinner container
     * and the spinner together, so they behave as one group.
     */
    private void setViewEnable(boolean isEnable){
        findViewById(R.id.categoryTitle).setEnabled(isEnable);
        findViewById(R.id.feedbackTitle).setEnabled(isEnable);
        findViewById(R.id.description).setEnabled(isEnable);
        findViewById(R.id.spinnerContainer).setEnabled(isEnable);
        categorySpinner.setEnabled(isEnable);
    }
}
