/*
 * Loads the signed-in user's current survey from a backend and shows its title, date and open or
 * closed state. It lets the user pick a language whose hash key launches the SurveyMonkey SDK
 * feedback screen, then reports the finished response back to the backend. onCreate wires the
 * views and the Take Survey button, then calls callAPI, whose success callback fills languageList
 * and calls languageChooser to set the static SURVEY_HASH that the button reads. When the SDK
 * returns, onActivityResult parses the respondent JSON and hands its id and date to
 * sendSurveyDetails, whose success dialog finishes the activity. SURVEY_ID and SURVEY_HASH are
 * static, so their values outlive any one instance of the activity.
 */
package com.pelbeza.onesutherland.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyMonkeyActivity extends BaseActivity {

    public static final String ROW_ID = "row_id";
    public static final String FEEDBACK_FIVE_STARS_ROW_ID = "9082377273";
    public static final String FEEDBACK_QUESTION_ID = "813797519";
    public static final String ANSWERS = "answers";
    public static final String QUESTION_ID = "question_id";
    public static final String RESPONSES = "responses";
    public static final String FEEDBACK_POSITIVE_ROW_ID_2 = "9082377274";
    public static final String SAMPLE_APP = "Sample App";
    /**
     * Intent extra names read in onActivityResult: SM_ERROR holds the SMError on a failed result,
     * and SM_RESPONDENT holds the respondent JSON string on RESULT_OK.
     */
    public static final String SM_ERROR = "smError";
    public static final String SM_RESPONDENT = "smRespondent";

    /**
     * Static, so it is shared across instances. languageChooser and the spinner listener write it,
     * and the Take Survey button and sendSurveyDetails read it. An empty value means no language
     * is resolved.
     */
    public static String SURVEY_HASH = "";
    /**
     * Set from the first survey in the GetSurveyDetails response and echoed back as surveyId when
     * the result is saved.
     */
    public static String SURVEY_ID = "";
    /**
     * Passed to every SDK launch in this class; onActivityResult does not compare it against the
     * requestCode it receives.
     */
    public static final int SM_REQUEST_CODE = 0;   //TODO: Please use different Request Codes while calling SDK from different Activities.

    /**
     * One SDK instance, used by both the Take Survey button and the hash-key dialog.
     */
    private SurveyMonkey surveyMonkey = new SurveyMonkey();

    Spinner spin;
    TextView surveyTitle, surveyDate, surveyStatus;
    Button takeSurvey;
    LinearLayout surveyContainer;
    TextView emptyText;

    /**
     * Holds one entry per language in the server response, in response order; the spinner maps
     * position p to index p - 1.
     */
    ArrayList<Language> languageList;

    /**
     * Sent as nt_id in the custom-variable JSON given to the SDK.
     */
    String ntID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_monkey);

        String title = "";
        try {
            // If the Intent has no extras, extras is null and getString throws; the catch below
            // then skips the whole action-bar setup, including the up arrow.
            Bundle extras = getIntent().getExtras();
            title = extras.getString("title");

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        ntID = Utility.getNTLogin(this);
        // matches requires the whole string to be letters and digits, so "ab12" becomes "AB12"
        // while "ab.12" is kept as it is.
        if(ntID.matches("[a-zA-Z0-9]+"))   //ntID verification
        {
            ntID = ntID.toUpperCase();
        }

        languageList = new ArrayList<>();

        spin = findViewById(R.id.languageChooser);
        surveyTitle = findViewById(R.id.surveyTitle);
        surveyDate = findViewById(R.id.surveyDate);
        surveyStatus = findViewById(R.id.surveyStatus);
        takeSurvey = findViewById(R.id.takeSurvey);
        surveyContainer = findViewById(R.id.surveyContainer);
        emptyText = findViewById(R.id.emptyText);

        takeSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty hash means no language has been resolved yet. languageChooser sets it,
                // or clears it when the survey has no language, and the spinner prompt clears it.
                if(!SURVEY_HASH.equalsIgnoreCase(""))
                {
                    // Custom variables for the survey. The object is created before any put, so if
                    // a put throws, a non-null, partly filled object is still passed to the SDK.
                    JSONObject json = null;
                    try {
                        json = new JSONObject();
                        json.put("email_address", Utility.getEmailID(SurveyMonkeyActivity.this));
                        json.put("nt_id", ntID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Please pass the context of the Activity launching the SurveyMonkey Activity.
                    surveyMonkey.startSMFeedbackActivityForResult(SurveyMonkeyActivity.this, SM_REQUEST_CODE, SURVEY_HASH, json);
                }
                else
                {
                    // Reached when SURVEY_HASH is empty, for example while the spinner still shows
                    // its prompt.
                    Toast.makeText(getApplicationContext(), "Choose language", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs on every onCreate, so a recreated activity fetches the survey again and rebuilds
        // languageList.
        callAPI();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /* Override to verify if the survey is successfully posted to SurveyMonkey servers
     *  and getting the respondent id inside the 'smRespondent' parameter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the SDK's respondent JSON must contain respondent_id and date_modified; a
        // missing key throws JSONException and goes to the failure alert. A RESULT_OK with no data
        // or no extra does nothing.
        if (resultCode == RESULT_OK) {
            try {
                if (data != null) {
                    String jsonResponse = data.getStringExtra(SM_RESPONDENT);
                    if (jsonResponse != null) {
                        Log.d("SM", jsonResponse);
                        JSONObject jsonObject = new JSONObject(jsonResponse);

                        sendSurveyDetails(jsonObject.getString("respondent_id"), jsonObject.getString("date_modified"));
                    }
                }
            } catch (JSONException e) {
                Log.e("SM", Log.getStackTraceString(e));

                // The alert's only button finishes the activity, so a response that cannot be
                // parsed is never sent to the backend.
                new AlertBox(SurveyMonkeyActivity.this)
                        .setMessage("Failure", e.toString())
                        .setConfirmText("ok")
                        .setConfirmListener(new AlertBox.BoxInterface() {
                            @Override
                            public void clickListener(AlertBox box) {
                                finish();
                            }
                        })
                        .show();
            }
        } else {
            if (data != null) {
                // Any non-OK result is only logged; the activity stays open and the user can press
                // Take Survey again.
                SMError smError = (SMError) data.getSerializableExtra(SM_ERROR);

                Log.d("SM-ERROR", smError.getDescription());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen; the event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //shows a dialog asking for a survey hash key and starts that survey
    private void showHashKeyDialog() {

        // Both buttons get null listeners here and are rebound in onShow. A builder listener would
        // close the dialog on any click, but the rebound positive button can reject an empty key
        // and keep the dialog open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Enter hash key")
                .setTitle("Survey Monkey")
                .setCancelable(false)
                .setPositiveButton("Take Survey", null)
                .setNegativeButton("Later", null);

        // The EditText is wrapped in a TextInputLayout with 20-pixel side margins and an empty
        // hint.
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        final TextInputLayout inputLayout = new TextInputLayout(SurveyMonkeyActivity.this);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        inputLayout.setLayoutParams(params);
        inputLayout.addView(input, lp);
        inputLayout.setHint("");
        builder.setView(inputLayout);

        final AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                // getButton returns the buttons only once the dialog is shown, which is why the
                // rebinding happens in onShow.
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String str = input.getText().toString();
                        if (str.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Enter valid hash key", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();

                            // The typed key is used as it is, with no decoding, unlike the server
                            // hash keys that callAPI decodes.
                            String hashKey = input.getText().toString();
                            JSONObject json = null;
                            try {
                                json = new JSONObject();
                                json.put("email_address", Utility.getEmailID(SurveyMonkeyActivity.this));
                                json.put("nt_id", ntID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Both SDK calls receive the same typed key, request code and
                            // custom-variable JSON.
                            surveyMonkey.onStart(SurveyMonkeyActivity.this, SAMPLE_APP, SM_REQUEST_CODE, hashKey, json);
                            // Please pass the context of the Activity launching the SurveyMonkey Activity.
                            surveyMonkey.startSMFeedbackActivityForResult(SurveyMonkeyActivity.this, SM_REQUEST_CODE, hashKey, json);

                        }

                    }
                });

                // Later both closes the dialog and leaves the activity, because
                // setCancelable(false) blocks other ways out.
                Button cancel = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });


            }
        });
        alert.setTitle("Survey Monkey");
        alert.show();

    }

    /**
     * Posts the NT login, encoded by IOUtils.encodeString, under "NTID". On statusCode "1" it
     * shows the survey container and fills the title, date, status, button and language list;
     * otherwise it shows the empty text.
     */
    private void callAPI() {
        try {
            JSONObject object = new JSONObject();
            object.put("NTID", IOUtils.encodeString(Utility.getNTLogin(this)));
            Network.postWithDialog(this, "https://transport.portal.example/app/api/EncryptAPIController/GetSurveyDetails", object, new INetwork() {
                @Override
                public void success(Object object) {
                    try {
                        JSONObject jsonObject = (JSONObject) object;

                        //Method to get status
                        String statusCode = jsonObject.getString("statusCode");
                        String statusMessage = jsonObject.getString("statusMessage");

                        if (statusCode.equalsIgnoreCase("1")) {
                            surveyContainer.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);

                            // Cleared before parsing so that a repeated response replaces the
                            // languages instead of appending duplicates.
                            languageList.clear();

                            // Only the first survey and its first Details entry are used; any
                            // further entries are ignored.
                            JSONArray returnArray = jsonObject.getJSONObject("result").getJSONArray("SurveyDetaisl");

                            if (returnArray.length() > 0) {
                                JSONObject survey = returnArray.getJSONObject(0);
                                SURVEY_ID = survey.getString("SurveyID");
                                JSONArray detailsArray = survey.getJSONArray("Details");

                                String active = "";
                                String completionStatus = "";

                                // Languages are read only when Details has an entry. Otherwise
                                // languageList stays empty, and languageChooser hides both pickers
                                // and clears the hash.
                                if (detailsArray.length() > 0) {
                                    JSONObject detail = detailsArray.getJSONObject(0);
                                    surveyTitle.setText(detail.getString("Title"));
                                    surveyDate.setText(IOUtils.getFormattedDate(SurveyMonkeyActivity.this, detail.getString("Date")));
                                    active = detail.getString("Active");
                                    completionStatus = detail.getString("CompletionStatus");

                                    JSONArray languageArray = survey.getJSONArray("Language");

                                    for (int i = 0; i < languageArray.length(); i++) {

                                        JSONObject languageObject = languageArray.getJSONObject(i);
                                        Language language = new Language();
                                        language.language = languageObject.getString("lang");
                                        String hashKey = languageObject.getString("HashKey");
                                        // Server hash keys arrive encoded and are stored decoded;
                                        // sendSurveyDetails encodes SURVEY_HASH again before
                                        // sending it.
                                        language.hashKey = IOUtils.decodeString(hashKey);
                                        languageList.add(language);
                                    }

                                    // Case-insensitive states: Active "1" with CompletionStatus
                                    // "Open" enables a green Take Survey button; Active "1" with
                                    // any other status shows a disabled "Completed" button; any
                                    // other Active value shows "closed" and a disabled Take Survey
                                    // button.
                                    if (active.equalsIgnoreCase("1")) {
                                        surveyStatus.setTextColor(Color.parseColor("#00AF6D"));
                                        surveyStatus.setText("open");
                                        if (completionStatus.equalsIgnoreCase("Open")) {
                                            takeSurvey.setEnabled(true);
                                            takeSurvey.setBackgroundColor(Color.parseColor("#00AF6D"));
                                            takeSurvey.setTextColor(ContextCompat.getColor(SurveyMonkeyActivity.this, R.color.white));
                                            takeSurvey.setText("Take Survey");
                                        } else {
                                            takeSurvey.setEnabled(false);
                                            takeSurvey.setBackgroundColor(Color.parseColor("#DCDCDC"));
                                            takeSurvey.setTextColor(Color.parseColor("#A3A3A3"));
                                            takeSurvey.setText("Completed");
                                        }
                                    } else {
                                        surveyStatus.setText("closed");
                                        surveyStatus.setTextColor(ContextCompat.getColor(SurveyMonkeyActivity.this, R.color.colorAccent));
                                        takeSurvey.setEnabled(false);
                                        takeSurvey.setBackgroundColor(Color.parseColor("#DCDCDC"));
                                        takeSurvey.setTextColor(Color.parseColor("#A3A3A3"));
                                        takeSurvey.setText("Take Survey");
                                    }
                                }
                            }

                            // Called even when the survey array is empty; the list is then empty,
                            // and languageChooser clears any hash left over from before.
                            languageChooser();

                        } else {
                            // Any statusCode other than "1" shows the empty state and leaves the
                            // earlier views and languageList untouched.
                            surveyContainer.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                        // Any parse failure, such as a missing key or a response that is not a
                        // JSONObject, shows the empty state and is logged to Crashlytics.
                        surveyContainer.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);

                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String errorString) {

                }
            });
        } catch (Exception e) {
            // Covers failures while building the request, such as the encoding step, before any
            // network call is made.
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Marks the survey completed for this user. nt_id, emp_email and hashKey are encoded with
     * IOUtils.encodeString, while respondent_id, surveyId and both dates are sent as received.
     */
    private void sendSurveyDetails(String respondentId, String dateModified) {

        try {
            JSONObject json = new JSONObject();
            json.put("nt_id", IOUtils.encodeString(Utility.getNTLogin(this)));
            json.put("respondent_id", respondentId);
            json.put("completion_status", "completed");
            json.put("date_modified", dateModified);
            // The SDK result supplies only one date, so date_start reuses date_modified.
            json.put("date_start", dateModified);
            json.put("emp_email", IOUtils.encodeString(Utility.getEmailID(this)));
            json.put("surveyId", SURVEY_ID);
            json.put("hashKey", IOUtils.encodeString(SURVEY_HASH));

            Network.postWithDialog(SurveyMonkeyActivity.this, "https://transport.portal.example/app/api/EncryptAPIController/SaveSurveyDetails", json, new INetwork() {

                @Override
                public void success(Object object) {
                    try {

                        JSONObject jsonObject = (JSONObject) object;

                        //Method to get status
                        String statusCode = jsonObject.getString("statusCode");
                        String statusMessage = jsonObject.getString("statusMessage");

                        // Either condition counts as saved. For example, statusCode "0" with
                        // statusMessage "success" still shows the success dialog.
                        if (statusCode.equalsIgnoreCase("1") || statusMessage.equalsIgnoreCase("Success")) {
                            showDialog();
                        } else {
                            Toast.makeText(getApplicationContext(), "Survey details not updated", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that cannot be parsed gets the same toast as a rejected save,
                        // and the activity stays open.
                        Toast.makeText(getApplicationContext(), "Survey details not updated", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void fail(String errorString) {

                }
            });
        } catch (Exception e) {
            // Failures while building the body are only logged, so the user sees no feedback in
            // that case.
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

    }

    /**
     * More than one language shows a spinner with a leading prompt. Exactly one sets the hash
     * directly. None hides both containers and clears the hash.
     */
    private void languageChooser() {
        // Visibility of both containers depends only on languageList.size(), which callAPI has
        // just rebuilt.
        if (languageList != null) {
            if (languageList.size() > 1) {
                ((LinearLayout) findViewById(R.id.spinnerContainer)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.languageContainer)).setVisibility(View.GONE);

                final List<String> languageNames = new ArrayList<>();

                // The prompt takes index 0, which shifts every language down by one; the listener
                // undoes this with position - 1.
                languageNames.add("Choose language");

                //Use for loop to fetch each language name
                for (Language value : languageList) {
                    languageNames.add(value.language);
                }

                //Create an adapter for the spinner
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        android.R.id.text1, languageNames);

                //Set adapter to spinner
                spin.setAdapter(adapter);

                // The spinner also reports its first selection of the prompt here, which leaves
                // the hash empty until a real language is picked.
                spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                        //read selected item
                        String selectedItem = String.valueOf(spin.getSelectedItem());

                        // Cleared first so that picking the prompt again removes any hash chosen
                        // earlier.
                        SURVEY_HASH = "";
                        // For example, languages [English, Spanish] give names [Choose language,
                        // English, Spanish]. Picking position 2 reads languageList.get(1), which
                        // is Spanish's hash.
                        if (!selectedItem.equalsIgnoreCase("choose language")) {

                            // position 0 is the "Choose language" prompt
                            Language value = languageList.get(position - 1);

                            SURVEY_HASH = value.hashKey;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

            } else if (languageList.size() == 1) {
                ((LinearLayout) findViewById(R.id.spinnerContainer)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.languageContainer)).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.languageText)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.languageText)).setText(languageList.get(0).language);
                // With a single language no choice is needed: its name is shown as text and its
                // hash is used directly.
                SURVEY_HASH = languageList.get(0).hashKey;
            } else {
                ((LinearLayout) findViewById(R.id.spinnerContainer)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.languageContainer)).setVisibility(View.GONE);
                // No language to take, so a hash left by an earlier survey must not launch.
                SURVEY_HASH = "";
            }
        }
    }

    /**
     * A display name paired with the hash key decoded in callAPI.
     */
    class Language {
        public String language;
        public String hashKey;
    }

    /**
     * Shown after a successful save. OK finishes the activity, while dismissing the dialog with
     * back leaves the activity open, since the builder stays cancelable.
     */
    private void showDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle("Success...");
        // set custom layout
        LayoutInflater inflater = this.getLayoutInflater();
        alertDialogBuilder.setView(inflater.inflate(R.layout.result_screen,null));

        // set dialog message
        alertDialogBuilder
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, close
                        finish();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
