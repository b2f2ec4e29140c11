/*
 * Shows one poll question fetched from a server, collects the user's vote through radio options or
 * a free-text box, posts it back, and then shows each option's share of votes as an animated bar.
 * onCreate binds the views and calls getPoll. A status "1" reply from getPoll fills the shared
 * question field and reveals submit, while a status "2" reply skips voting and goes straight to
 * displayResult. Submit runs through onClick into sendResults, whose accepted reply either closes
 * the screen or hands the server's result list to displayResult, which starts one
 * incrementProgress animation per option row and then locks the radio buttons.
 */
package com.pelbeza.onesutherland.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.model.QuizQuestion;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickPollActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four Votes labels hold the percentage text that incrementProgress animates, one per
     * option row A to D.
     */
    TextView title, questions, optionAVotes, optionBVotes, optionCVotes, optionDVotes;

    RadioGroup options;

    /**
     * radioOptions1 to radioOptions4 map to option rows A to D; they are the choices while voting
     * and become the result labels in displayResult.
     */
    RadioButton radioOptions1, radioOptions2, radioOptions3, radioOptions4;

    ProgressBar progressOptions1, progressOptions2, progressOptions3, progressOptions4;

    RelativeLayout optionAContainer, optionBContainer, optionCContainer, optionDContainer;

    TextInputLayout freeTextLayout;

    TextInputEditText freeTextBox;

    Button submit;

    /**
     * Set only when GetPoll answers with status "1"; onClick reads its category and sendResults
     * its ids, so both depend on that reply having arrived.
     */
    QuizQuestion question;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_poll);

        // A missing extras bundle throws here and is only logged, so the default title stays and
        // the rest of onCreate still runs.
        try {

            String activityTitle = getIntent().getExtras().getString("title");

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);

                actionBar.setTitle(activityTitle);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        title = findViewById(R.id.title);
        questions = findViewById(R.id.question);
        options = findViewById(R.id.options);
        radioOptions1  = findViewById(R.id.optionA);
        radioOptions2  = findViewById(R.id.optionB);
        radioOptions3  = findViewById(R.id.optionC);
        radioOptions4  = findViewById(R.id.optionD);

        progressOptions1 = findViewById(R.id.progressOptionA);
        progressOptions2 = findViewById(R.id.progressOptionB);
        progressOptions3 = findViewById(R.id.progressOptionC);
        progressOptions4 = findViewById(R.id.progressOptionD);

        optionAContainer = findViewById(R.id.optionAContainer);
        optionBContainer = findViewById(R.id.optionBContainer);
        optionCContainer = findViewById(R.id.optionCContainer);
        optionDContainer = findViewById(R.id.optionDContainer);

        optionAVotes = findViewById(R.id.optionAVotes);
        optionBVotes = findViewById(R.id.optionBVotes);
        optionCVotes = findViewById(R.id.optionCVotes);
        optionDVotes = findViewById(R.id.optionDVotes);

        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);

        freeTextLayout = findViewById(R.id.freeTextLayout);
        freeTextBox = findViewById(R.id.freeTextBox);

        // Called after every view is bound, because the reply handlers write straight into these
        // fields.
        getPoll();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.submit){

            // The category from GetPoll decides between text and radio input, compared ignoring
            // case, the same test getPoll uses to choose which input to show.
            if(question.category.equalsIgnoreCase("FreeText")){
                // Trimming first means a box holding only spaces counts as empty, and the trimmed
                // text is what gets sent.
                if(freeTextBox.getText().toString().trim().equalsIgnoreCase("")){
                    Toast.makeText(getApplicationContext(), "Please enter something in box", Toast.LENGTH_SHORT).show();
                } else {
                    sendResults(freeTextBox.getText().toString().trim());
                }
            }else {
                // With nothing checked, getCheckedRadioButtonId gives -1, findViewById finds no
                // view and returns null, which leads to the toast. The option's shown text, not
                // its position, is sent as the answer.
                RadioButton radioButton = findViewById(options.getCheckedRadioButtonId());
                if (radioButton != null) {
                    sendResults(radioButton.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), "Please select option", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the vote body from the loaded question's ids, the user's login and the country code,
     * posts it as a string, and parses the string reply itself.
     */
    private void sendResults(String answer){
        try {
            JSONObject object = new JSONObject();
            object.put("PollId", question.quizID);
            object.put("NTID", Utility.getNTLogin(QuickPollActivity.this));
            object.put("Answer", answer);
            object.put("QuestionId", question.questionID);
            object.put("GeoId", Utility.getCountryCode(QuickPollActivity.this));
            // The fail handler is empty, so a failed request leaves the screen as it was, with
            // submit still shown.
            Network.postStringReqWithDialog(QuickPollActivity.this, "https://portal.example/quickpoll/api/QuizPollAPI/PollResult", object.toString(), new INetwork() {
                @Override
                public void success(Object response) {
                    try{
                        final JSONObject json = new JSONObject((String) response);
                        final String statusCode = json.getString("statusCode"),
                                statusMessage = json.getString("statusMessage");

                        // Codes "0" and "1" both count as accepted; any other code only shows the
                        // server's message as a toast.
                        if (statusCode.equalsIgnoreCase("1")||statusCode.equalsIgnoreCase("0")) {
                            // Submit is hidden only once the vote is taken, so an error status or a
                            // malformed reply leaves it for another try.
                            submit.setVisibility(View.GONE);
                            new AlertBox(QuickPollActivity.this).setMessage("Success", "Thanks you for your participation.").setConfirmText("ok").setConfirmListener(new AlertBox.BoxInterface() {
                                @Override
                                public void clickListener(AlertBox alertBox) {
                                    // On confirm, "0" closes the screen, while "1" treats this
                                    // same reply as results, so it must carry a "result" array
                                    // shaped like the one displayResult reads.
                                    if (statusCode.equalsIgnoreCase("0")) {
                                        finish();
                                    } else {
                                        if (statusCode.equalsIgnoreCase("1")) {
                                            displayResult(json);
                                        }
                                    }
                                }
                            }).show();
                        } else {
                            Toast.makeText(QuickPollActivity.this, statusMessage, Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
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

    // Animates the bar and its percentage label up to progressTime, one step every 50 ms.
    private void incrementProgress(final ProgressBar progressBar, final int progressTime, final TextView progressText){
        // A Handler built with no looper argument binds to the calling thread's looper; label
        // updates are posted back there while the counting runs on a new thread.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            // jumpTime lives in the runnable rather than in run, so the posted label runnable can
            // read it when it later runs on the handler's thread.
            int jumpTime = 0;
            @Override
            public void run() {
                // Example: progressTime 37 takes 37 steps of 50 ms, about 1.85 seconds, ending
                // with the bar at 37 and the label at "37%". A value of zero or below skips the
                // loop and leaves bar and label untouched.
                while (jumpTime < progressTime) {
                    try {
                        Thread.sleep(50);
                        jumpTime++;
                        progressBar.setProgress(jumpTime);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressText.setText(String.format(Locale.getDefault(), "%d%%", jumpTime));
                            }
                        });
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop goes on to the next step.
                        FirebaseCrashlytics.getInstance().log( e.toString());
                    }


                }
            }
        };
        // Each call starts its own thread, so the bars filled by displayResult animate side by
        // side.
        new Thread(runnable).start();
    }

    /**
     * Asks the server for the current poll for this user and country, then either shows the
     * question for voting, shows results that are already available, or explains the status in a
     * dialog that closes the screen.
     */
    private void getPoll(){
        try{
            JSONObject object = new JSONObject();
            object.put("NTID", Utility.getNTLogin(QuickPollActivity.this));
            object.put("GeoID", Utility.getCountryCode(QuickPollActivity.this));
            Network.postWithDialog(QuickPollActivity.this, "https://portal.example/quickpoll/api/QuizPollAPI/GetPoll", object, new INetwork() {
                @Override
                public void success(Object data) {
                    try{
                        // postWithDialog hands back a JSONObject here, unlike the string reply
                        // that sendResults parses.
                        JSONObject response = (JSONObject) data;

                        String statusCode = response.getString("statusCode"),
                                statusMessage = response.getString("statusMessage");
                        if (statusCode.equalsIgnoreCase("1")) {
                            JSONArray resultList = response.getJSONArray("result");
                            // Only the first entry is used; an empty array throws, the exception
                            // is logged, and the screen stays unfilled.
                            JSONObject quiz = resultList.getJSONObject(0);

                            question = new QuizQuestion();
                            // optString gives "" for a missing key, so the empty-text checks below
                            // only reveal and label the options the server actually supplied.
                            question.quizID = quiz.optString("referenceNumber");
                            question.questionID = quiz.optString("questionId");
                            question.title = quiz.optString("title");
                            question.category = quiz.optString("category");
                            question.question = quiz.optString("question");
                            question.answer = quiz.optString("answer");
                            question.option1 = quiz.optString("option1");
                            question.option2 = quiz.optString("option2");
                            question.option3 = quiz.optString("option3");
                            question.option4 = quiz.optString("option4");

                            title.setText(question.title);
                            questions.setText(question.question);

                            // For free text the radio group is hidden and the text box shown;
                            // otherwise the reverse.
                            if(question.category.equalsIgnoreCase("FreeText")){
                                options.setVisibility(View.GONE);
                                freeTextLayout.setVisibility(View.VISIBLE);
                            }else{
                                options.setVisibility(View.VISIBLE);
                                freeTextLayout.setVisibility(View.GONE);
                                if(!question.option1.equalsIgnoreCase("")){
                                    radioOptions1.setVisibility(View.VISIBLE);
                                    radioOptions1.setText(question.option1);
                                }
                                if(!question.option2.equalsIgnoreCase("")){
                                    radioOptions2.setVisibility(View.VISIBLE);
                                    radioOptions2.setText(question.option2);
                                }
                                if(!question.option3.equalsIgnoreCase("")){
                                    radioOptions3.setVisibility(View.VISIBLE);
                                    radioOptions3.setText(question.option3);
                                }
                                if(!question.option4.equalsIgnoreCase("")){
                                    radioOptions4.setVisibility(View.VISIBLE);
                                    radioOptions4.setText(question.option4);
                                }
                            }
                            submit.setTag(question.category);
                            // Submit is revealed only on this path, after question has been set.
                            submit.setVisibility(View.VISIBLE);
                        } else if (statusCode.equalsIgnoreCase("2")) {
                            // Status "2" means the reply already holds results, so voting is
                            // skipped and the reply is drawn as results.
                            displayResult(response);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(QuickPollActivity.this);
                            builder.setTitle("Oops!!!");
                            builder.setMessage(statusMessage);
                            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            // Not cancelable, so the only way out is the ok button, which closes
                            // the screen.
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String message) {

                }
            });
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Draws a result list into the same option rows used for voting: each entry's answer text
     * labels a row, the user's own choice is checked, and the rounded percentage drives that row's
     * bar. Rows are filled by position, entry 0 into row A through entry 3 into row D.
     */
    private void displayResult(JSONObject response){
        try{
            JSONArray results = response.getJSONArray("result");
            // Every pass overwrites the title and question, so the last entry's text stays;
            // entries past index 3 change only those two texts.
            for (int x =0; x<results.length(); x++) {
                final JSONObject result = results.getJSONObject(x);

                title.setText(result.optString("title"));
                questions.setText(result.optString("question"));
                options.setVisibility(View.VISIBLE);
                freeTextLayout.setVisibility(View.GONE);
                if (x == 0) {
                    optionAContainer.setVisibility(View.VISIBLE);
                    radioOptions1.setVisibility(View.VISIBLE);
                    radioOptions1.setText(result.optString("answer"));
                    // A row is checked when its answer equals yourAnswer ignoring case; for
                    // example "Yes" against "yes" is checked, while a missing yourAnswer gives ""
                    // and leaves it unchecked.
                    radioOptions1.setChecked(result.optString("answer").equalsIgnoreCase(result.optString("yourAnswer")));
                    // getDouble throws when percentage is missing or not numeric. Math.round
                    // rounds half up to a long, so 66.5 becomes 67 before the cast to int.
                    incrementProgress(progressOptions1, (int) Math.round(result.getDouble("percentage")), optionAVotes);
                }
                if (x == 1) {
                    optionBContainer.setVisibility(View.VISIBLE);
                    radioOptions2.setVisibility(View.VISIBLE);
                    radioOptions2.setText(result.optString("answer"));
                    radioOptions2.setChecked(result.optString("answer").equalsIgnoreCase(result.optString("yourAnswer")));
                    incrementProgress(progressOptions2, (int) Math.round(result.getDouble("percentage")), optionBVotes);
                }
                if (x == 2) {
                    optionCContainer.setVisibility(View.VISIBLE);
                    radioOptions3.setVisibility(View.VISIBLE);
                    radioOptions3.setText(result.optString("answer"));
                    radioOptions3.setChecked(result.optString("answer").equalsIgnoreCase(result.optString("yourAnswer")));
                    incrementProgress(progressOptions3, (int) Math.round(result.getDouble("percentage")), optionCVotes);
                }
                if (x == 3) {
                    optionDContainer.setVisibility(View.VISIBLE);
                    radioOptions4.setVisibility(View.VISIBLE);
                    radioOptions4.setText(result.optString("answer"));
                    radioOptions4.setChecked(result.optString("answer").equalsIgnoreCase(result.optString("yourAnswer")));
                    incrementProgress(progressOptions4, (int) Math.round(result.getDouble("percentage")), optionDVotes);
                }
            }

            // All four buttons are disabled after the loop, including rows left unused, so the
            // shown result cannot be changed.
            radioOptions1.setEnabled(false);
            radioOptions2.setEnabled(false);
            radioOptions3.setEnabled(false);
            radioOptions4.setEnabled(false);

        }catch (Exception e){
            // Rows filled before the failure stay on screen. The error box shows the reply's
            // statusMessage and closes the screen on confirm; if that message is missing too, the
            // failure is only logged.
            try{
                new AlertBox(QuickPollActivity.this).setMessage("Oops!!",response.getString("statusMessage")).setConfirmText("ok").setConfirmListener(new AlertBox.BoxInterface() {
                    @Override
                    public void clickListener(AlertBox alertBox) {
                        finish();
                    }
                }).show();
            }catch (Exception ex){
                FirebaseCrashlytics.getInstance().log(ex.toString());
            }
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

    }

}
