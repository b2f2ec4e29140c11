/*
 * Loads the current user's survey from a portal endpoint, shows its title, date and open or closed
 * state, and launches the SurveyMonkey feedback screen for the chosen language. onCreateView binds
 * the views, wires the take-survey button and calls callAPI. Its success handler fills the labels,
 * sets SURVEY_ID, rebuilds languageList and calls languageChooser, which settles the static
 * SURVEY_HASH. The button launches the SDK only when SURVEY_HASH is non-empty. sendSurveyDetails
 * posts a completion record carrying SURVEY_ID and SURVEY_HASH, and on success showDialog offers
 * an OK that calls callAPI again to reload the state.
 */
package com.pelbeza.onesutherland.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyMonkeyFragment extends Fragment implements View.OnClickListener {
    public static final String SAMPLE_APP = "Sample App";
    /**
     * Hash of the chosen language's survey, passed to the SDK on launch. Empty means no language
     * is chosen, and then the button shows a toast instead. Static, so it is shared by every
     * instance and outlives the view.
     */
    public static String SURVEY_HASH = "";
    public static final String FEEDBACK_FIVE_STARS_ROW_ID = "9082377273";
    public static final String FEEDBACK_POSITIVE_ROW_ID_2 = "9082377274";
    public static final String FEEDBACK_QUESTION_ID = "813797519";

    public static final String SM_ERROR = "smError";
    public static final String SM_RESPONDENT = "smRespondent";
    public static final String ANSWERS = "answers";
    public static final String ROW_ID = "row_id";
    public static final String QUESTION_ID = "question_id";
    public static final String RESPONSES = "responses";
    public static final int SM_REQUEST_CODE = 0;
    /**
     * Id of the first survey in the latest details response, sent as surveyId in the completion
     * record. Static like SURVEY_HASH, so both values come from whichever instance loaded last.
     */
    public static  String SURVEY_ID = "";

    // SurveyMonkey Android SDK Instance
    private SurveyMonkey surveyMonkey = new SurveyMonkey();
    /**
     * Host activity captured in onCreateView. Every network call, toast, dialog and the SDK launch
     * use it as context, so none of them work before the view is created.
     */
    private Activity activity;
    TextView surveyTitle,surveyDate,surveyStatus,languageText,emptyText;
    Button takeSurvey;
    Spinner spin;
    LinearLayout spinnerContainer,languageContainer,surveyContainer;

    public static Fragment newInstance() {
        return new SurveyMonkeyFragment();
    }

    public SurveyMonkeyFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        View view = null;
        try {
            view	= inflater.inflate(R.layout.fragment_survey_monkey, container, false);
            // Created before callAPI runs, so languageChooser's null check passes once a response
            // arrives.
            languageList = new ArrayList<>();
            spin = view.findViewById(R.id.languageChooser);
            surveyTitle = view.findViewById(R.id.surveyTitle);
            surveyDate = view.findViewById(R.id.surveyDate);
            surveyStatus = view.findViewById(R.id.surveyStatus);
            takeSurvey = view.findViewById(R.id.takeSurvey);
            spinnerContainer = view.findViewById(R.id.spinnerContainer);
            languageContainer = view.findViewById(R.id.languageContainer);
            languageText = view.findViewById(R.id.languageText);
            surveyContainer = view.findViewById(R.id.surveyContainer);
            emptyText = view.findViewById(R.id.emptyText);
            takeSurvey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty hash means the spinner still shows its prompt or no language came
                    // back, so the user is asked to choose instead.
                    if(!SURVEY_HASH.equalsIgnoreCase("")){
                        JSONObject field_values = null;
                        try {
                            field_values = new JSONObject();
                            field_values.put("email_address", Utility.getEmailID(activity));
                            field_values.put("nt_id",Utility.getNTLogin(activity));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Passes the email and NT login as custom field values. If building them
                        // throws, the partly filled object is still passed.
                        surveyMonkey.startSMFeedbackActivityForResult(activity, SM_REQUEST_CODE, SURVEY_HASH, field_values );

                    } else{
                        Toast.makeText(activity,"Choose language",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Runs inside the try, so if any earlier step throws, the load is skipped. If
            // inflation itself threw, null is returned as the view.
            callAPI();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
    }
    private void callAPI() {
        try{
            JSONObject jsonObject = new JSONObject();
            // The request body carries only the user's NT login, under NTID.
            jsonObject.put("NTID", Utility.getNTLogin(activity));
            Network.postWithDialog(activity, "https://transport.example/app/api/PortalController/GetSurveyDetails", jsonObject, new INetwork() {
                @Override
                public void success(Object result) {
                    try {
                        JSONObject response = (JSONObject) result;
                        String statusCode = response.getString("statusCode");
                        String statusMessage = response.getString("statusMessage");
                        // Only statusCode "1" shows the survey. Any other code hides it, shows the
                        // empty text and toasts the returned statusMessage.
                        if(statusCode.equalsIgnoreCase("1")){
                            surveyContainer.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            // Cleared before parsing so a reload never appends to the previous
                            // languages. If the response has no survey or no details entry, the
                            // list stays empty and languageChooser then clears SURVEY_HASH.
                            languageList.clear();
                            JSONObject resultObject = response.getJSONObject("result");
                            JSONArray surveyDetails = resultObject.getJSONArray("SurveyDetaisl");
                            if(surveyDetails.length()>0){
                                // Only the first survey, and below it only its first details
                                // entry, is shown; later entries are ignored.
                                JSONObject survey = surveyDetails.getJSONObject(0);
                                        SURVEY_ID = survey.getString("SurveyID");
                                JSONArray detailsArray = survey.getJSONArray("Details");
                                if(detailsArray.length()>0) {
                                    JSONObject detailObject = detailsArray.getJSONObject(0);
                                    surveyTitle.setText(detailObject.getString("Title"));
                                    surveyDate.setText(IOUtils.getFormattedDate(activity,detailObject.getString("Date")));
                                    String status = detailObject.getString("Active");
                                    String completionStatus = detailObject.getString("CompletionStatus");
                                    // Languages are read only when a details entry exists, so a
                                    // survey without details offers no language.
                                    JSONArray languageArray = survey.getJSONArray("Language");
                                    for (int i = 0; i < languageArray.length(); i++) {
                                        JSONObject languageObject = languageArray.getJSONObject(i);
                                        Language languageFile = new Language();
                                        languageFile.language = languageObject.getString("lang");
                                        languageFile.hashKey = languageObject.getString("HashKey");
                                        languageList.add(languageFile);
                                    }
                                    // Active "1" with CompletionStatus "Open" enables the button.
                                    // Active "1" with any other completion status disables it and
                                    // labels it "Completed". Any other Active value shows "closed"
                                    // with a disabled "Take Survey" button. For example, Active
                                    // "1" with CompletionStatus "Done" gives "open" and a disabled
                                    // "Completed" button.
                                    if(status.equalsIgnoreCase("1")){
                                        surveyStatus.setTextColor(Color.parseColor("#00AF6D"));
                                        surveyStatus.setText("open");
                                        if(completionStatus.equalsIgnoreCase("Open")){
                                            takeSurvey.setEnabled(true);
                                            takeSurvey.setBackgroundColor(Color.parseColor("#00AF6D"));
                                            takeSurvey.setTextColor(ContextCompat.getColor(activity,R.color.white));
                                            takeSurvey.setText("Take Survey");
                                        } else{
                                            takeSurvey.setEnabled(false);
                                            takeSurvey.setBackgroundColor(Color.parseColor("#DCDCDC"));
                                            takeSurvey.setTextColor(Color.parseColor("#A3A3A3"));
                                            takeSurvey.setText("Completed");
                                        }
                                    } else{
                                        surveyStatus.setTextColor(Color.parseColor("#00AF6D"));
                                        surveyStatus.setText("closed");
                                        surveyStatus.setTextColor(ContextCompat.getColor(activity,R.color.colorAccent));
                                        takeSurvey.setEnabled(false);
                                        takeSurvey.setBackgroundColor(Color.parseColor("#DCDCDC"));
                                        takeSurvey.setTextColor(Color.parseColor("#A3A3A3"));
                                        takeSurvey.setText("Take Survey");
                                    }
                                }
                            }
                            // Called on every code-1 response that parses, even one with no
                            // surveys, so an empty list resets the chooser and the hash.
                            languageChooser();
                        } else{
                            surveyContainer.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            Toast.makeText(activity,statusMessage,Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A missing key or wrong value type lands here. The survey is hidden and
                        // languageChooser is skipped, so SURVEY_HASH keeps its earlier value.
                        surveyContainer.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }
                @Override
                public void fail(String error) {
                }
            });

        }catch(Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }
    /**
     * Posts a completion record for a finished response. respondentId is sent as given, and
     * dateFormat is used as both the start and the modified date. The user's NT login and email
     * are added, along with SURVEY_ID and SURVEY_HASH as they stand when this is called, so they
     * reflect the last load and language choice.
     */
    public  void sendSurveyDetails(String respondentId,String dateFormat){
    try{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nt_id", Utility.getNTLogin(activity));
        jsonObject.put("respondent_id", respondentId);
        jsonObject.put("completion_status", "completed");
        jsonObject.put("date_modified", dateFormat);
        jsonObject.put("date_start", dateFormat);
        jsonObject.put("emp_email", Utility.getEmailID(activity));
        jsonObject.put("surveyId", SURVEY_ID);
        jsonObject.put("hashKey", SURVEY_HASH);
        Network.postWithDialog(activity, "https://transport.example/app/api/PortalController/SaveSurveyDetails", jsonObject, new INetwork() {
            @Override
            public void success(Object result) {
                try {
                    JSONObject response = (JSONObject) result;
                    String statusCode = response.getString("statusCode");
                    String statusMessage = response.getString("statusMessage");
                    // Either statusCode "1" or a "Success" message counts as saved; any other
                    // reply shows nothing.
                    if(statusCode.equalsIgnoreCase("1") || statusMessage.equalsIgnoreCase("Success")){
                       showDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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

    ArrayList<Language> languageList;
    /**
     * With more than one language, a spinner headed by a prompt entry is shown. With exactly one,
     * a fixed label is shown and that language's hash is used directly. With none, neither is shown
     * and the hash is cleared.
     */
    private void languageChooser() {
       if(languageList!= null ){
            if(languageList.size()>1){
                spinnerContainer.setVisibility(View.VISIBLE);
                languageContainer.setVisibility(View.GONE);
            ArrayList<String> list = new ArrayList();
            list.add("Choose language");
            for (Language eachmodel: languageList) {
                list.add(eachmodel.language);
            }
            // The prompt sits at index 0 ahead of the language names, so each name sits at its
            // languageList index plus one.
            ArrayAdapter adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,android.R.id.text1, list);
            spin.setAdapter(adapter);

            spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String selectedValue = String.valueOf(spin.getSelectedItem());
                    // Cleared first so that going back to the prompt after picking a language
                    // stops the button from launching.
                    SURVEY_HASH = "";
                    if(!selectedValue.equalsIgnoreCase("choose language")){
                        // Position 0 is the prompt, so position i maps to languageList index i -
                        // 1. For example, with prompt, English and French in the spinner, picking
                        // French at position 2 takes languageList.get(1).
                        SURVEY_HASH = languageList.get(i-1).hashKey;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            } else if (languageList.size() == 1) {
                spinnerContainer.setVisibility(View.GONE);
                languageContainer.setVisibility(View.VISIBLE);
                languageText.setText(languageList.get(0).language);
                SURVEY_HASH = languageList.get(0).hashKey;
            } else {
                // No language: nothing to choose, and a hash left by an earlier survey must not launch.
                spinnerContainer.setVisibility(View.GONE);
                languageContainer.setVisibility(View.GONE);
                SURVEY_HASH = "";
            }
        }

    }

    /**
     * One entry of the survey's Language array: the displayed name and the hash passed to the SDK
     * when that language is chosen.
     */
    class Language{
        public String language;
        public String hashKey;
    }
    /**
     * Confirms a saved completion. Only its OK button reloads the survey through callAPI, so the
     * status and button then reflect the new completion state.
     */
    private void showDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Success...");
        // The result layout is inflated without a parent and set as the dialog's content.
        dialog.setView(getLayoutInflater().inflate(R.layout.result_screen, null));
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                callAPI();
            }
        });
        dialog.create().show();
    }

}
