/*
 * Runs a quiz screen driven by a server call. onCreate binds the views and calls getQuiz, whose
 * response does one of three things: it fills quizArray and shows the first question, it shows a
 * scored list of past answers, or it shows the server's message and closes. showNextQuiz rebuilds
 * the option views for the question at currentQuestion. checkAnswer reads the user's choice from
 * those views back into the same QuizQuestion before currentQuestion moves. Both buttons go
 * through onClick, which drives this read-then-redraw cycle. Stepping past the last question opens
 * a confirmation box that leads to sendResults, which posts every stored answer.
 */
package com.pelbeza.onesutherland.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.QuizResultAdapter;
import com.pelbeza.onesutherland.model.QuizQuestion;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the Prev and Submit buttons, so onClick tells them apart by
 * view id.
 */
public class QuizActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the questions in server order. Each item's selectedAnswer is the only place answers
     * persist between redraws, and it is what sendResults later reads.
     */
    ArrayList<QuizQuestion> quizArray;
    TextView q_no, questions, title, resultTitle;
    LinearLayout optionContainer;
    Button next, prev;
    RecyclerView quizResultList;
    RelativeLayout quizScreen, resultScreen;
    TextView percentage;

    /**
     * Zero-based index into quizArray of the question on screen. checkAnswer steps it back after
     * passing the end, so it stays within 0 to size-1.
     */
    int currentQuestion = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar closes the screen. The item is still passed to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        // If the intent has no extras, bundle is null and getString throws. That is caught and
        // logged, so the screen still opens, just without the custom title.
        try {
            Bundle bundle = getIntent().getExtras();
            String titleValue = bundle.getString("title");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(titleValue);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        // Created before getQuiz so the success callback can clear and refill it.
        quizArray = new ArrayList<>();

        q_no = findViewById(R.id.q_numbers);
        questions = findViewById(R.id.question);
        title = findViewById(R.id.title);
        resultTitle = findViewById(R.id.resultTitle);
        optionContainer = findViewById(R.id.optionsContainer);
        prev = findViewById(R.id.prev);
        // Prev and Submit share this activity as their listener.
        prev.setOnClickListener(this);

        next = findViewById(R.id.submit);
        next.setOnClickListener(this);

        quizResultList = findViewById(R.id.quizResult);
        quizScreen = findViewById(R.id.quizScreen);
        resultScreen = findViewById(R.id.resultScreen);
        percentage = findViewById(R.id.percentage);

        // Called last so every view field is already bound before the response callback can touch
        // it.
        getQuiz();
    }

    /**
     * Despite the name, draws whichever question currentQuestion points to, and is also used when
     * going back. For example, index 0 of 5 questions shows "Question: 1/5". Saved answers are
     * restored into the new widgets from selectedAnswer.
     */
    public void showNextQuiz() {
        String question = "Question: " + (currentQuestion + 1) + "/" + quizArray.size();
        q_no.setText(question);

        QuizQuestion quiz = quizArray.get(currentQuestion);
        questions.setText(quiz.question);
        title.setText(quiz.title);

        /**
         * Clear existing options in container
         */
        optionContainer.removeAllViews();

        // The category picks the widget type. A category matching none of the three leaves the
        // container empty, and checkAnswer then stores nothing for that question.
        if (quiz.category.equalsIgnoreCase("Radio")) {
            RadioGroup radioGroup = new RadioGroup(this);
            radioGroup.clearCheck();

            // An option is skipped when it is empty or the literal text "null", so a question may
            // show fewer than four choices.
            if (!quiz.option1.equalsIgnoreCase("") && !quiz.option1.equalsIgnoreCase("null")) {
                RadioButton rdbtn = new RadioButton(this);
                rdbtn.setText(quiz.option1);
                rdbtn.setMinHeight(120);
                rdbtn.setPadding(25, 25, 25, 25);
                radioGroup.addView(rdbtn);
            }

            if (!quiz.option2.equalsIgnoreCase("") && !quiz.option2.equalsIgnoreCase("null")) {
                RadioButton rdbtn1 = new RadioButton(this);
                rdbtn1.setText(quiz.option2);
                rdbtn1.setMinHeight(120);
                rdbtn1.setPadding(25, 25, 25, 25);
                radioGroup.addView(rdbtn1);
            }

            if (!quiz.option3.equalsIgnoreCase("") && !quiz.option3.equalsIgnoreCase("null")) {
                RadioButton rdbtn2 = new RadioButton(this);
                rdbtn2.setText(quiz.option3);
                rdbtn2.setMinHeight(120);
                rdbtn2.setPadding(25, 25, 25, 25);
                // Option3 and option4 are pre-checked here when they match the stored answer.
                // Option1 and option2 have no such check, but the loop after the group is attached
                // re-checks any match by its text.
                if (!quiz.selectedAnswer.equalsIgnoreCase("")) {
                    if (quiz.selectedAnswer.equalsIgnoreCase(quiz.option3)) {
                        rdbtn2.setChecked(true);
                    }
                }
                radioGroup.addView(rdbtn2);
            }

            if (!quiz.option4.equalsIgnoreCase("") && !quiz.option4.equalsIgnoreCase("null")) {
                RadioButton rdbtn3 = new RadioButton(this);
                rdbtn3.setText(quiz.option4);
                rdbtn3.setMinHeight(120);
                rdbtn3.setPadding(25, 25, 25, 25);
                if (!quiz.selectedAnswer.equalsIgnoreCase("")) {
                    if (quiz.selectedAnswer.equalsIgnoreCase(quiz.option4)) {
                        rdbtn3.setChecked(true);
                    }
                }
                radioGroup.addView(rdbtn3);
            }

            // The RadioGroup must be the container's first child, because checkAnswer reads
            // getChildAt(0) for radio questions.
            optionContainer.addView(radioGroup);

            // Restores a saved choice when navigating back. The button whose text equals the
            // stored answer, ignoring case, is checked through the group. For example, with a
            // stored "Paris" and buttons "London" and "Paris", the second one ends up checked.
            if (!quiz.selectedAnswer.equalsIgnoreCase("")) {
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton selected = (RadioButton) radioGroup.getChildAt(i);
                    if (quiz.selectedAnswer.equalsIgnoreCase(selected.getText().toString())) {
                        radioGroup.check(selected.getId());
                    }
                }
            }


        } else if (quiz.category.equalsIgnoreCase("CheckBox")) {
            // Checkbox answers are stored comma-joined by checkAnswer, for example "A,C", which
            // splits to ["A","C"]. Each box is ticked if its text is in that list, using an exact,
            // case-sensitive match.
            List<String> items = Arrays.asList(quiz.selectedAnswer.split(","));
            if (!quiz.option1.equalsIgnoreCase("") && !quiz.option1.equalsIgnoreCase("null")) {
                CheckBox cb = new CheckBox(this);
                cb.setText(quiz.option1);
                cb.setMinHeight(120);
                cb.setPadding(25, 25, 25, 25);
                if (items.contains(quiz.option1)) {
                    cb.setChecked(true);
                }
                // Checkboxes go straight into the container rather than into a group, so
                // checkAnswer walks every child to collect them.
                optionContainer.addView(cb);
            }

            if (!quiz.option2.equalsIgnoreCase("") && !quiz.option2.equalsIgnoreCase("null")) {
                CheckBox cb1 = new CheckBox(this);
                cb1.setText(quiz.option2);
                cb1.setMinHeight(120);
                cb1.setPadding(25, 25, 25, 25);
                if (items.contains(quiz.option2)) {
                    cb1.setChecked(true);
                }
                optionContainer.addView(cb1);
            }

            if (!quiz.option3.equalsIgnoreCase("") && !quiz.option3.equalsIgnoreCase("null")) {
                CheckBox cb2 = new CheckBox(this);
                cb2.setText(quiz.option3);
                cb2.setMinHeight(120);
                cb2.setPadding(25, 25, 25, 25);
                if (items.contains(quiz.option3)) {
                    cb2.setChecked(true);
                }
                optionContainer.addView(cb2);
            }

            if (!quiz.option4.equalsIgnoreCase("") && !quiz.option4.equalsIgnoreCase("null")) {
                CheckBox cb3 = new CheckBox(this);
                cb3.setText(quiz.option4);
                cb3.setMinHeight(120);
                cb3.setPadding(25, 25, 25, 25);
                if (items.contains(quiz.option4)) {
                    cb3.setChecked(true);
                }
                optionContainer.addView(cb3);
            }

        } else if (quiz.category.equalsIgnoreCase("Text")) {
            // A text answer is a single ten-line EditText as the container's first child,
            // pre-filled with the stored answer so going back keeps what was typed.
            EditText edittext = new EditText(this);
            edittext.setLines(10);
            edittext.setGravity(Gravity.START);
            edittext.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_edit_bg_transparent));
            edittext.setPadding(15, 15, 15, 15);
            edittext.setText(quiz.selectedAnswer);
            optionContainer.setPadding(20, 20, 20, 20);
            optionContainer.addView(edittext);
        }

        // Only the label changes on the last question. The button keeps the same id either way,
        // and checkAnswer is what detects the end.
        if (currentQuestion + 1 == quizArray.size()) {
            next.setText("Submit");
        } else
            next.setText("Next");
    }


    /**
     * Posts the user's login and country code. The success callback then branches on statusCode:
     * "1" builds the quiz, "2" shows past results, and any other value shows the server's message.
     */
    private void getQuiz() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("NTID", Utility.getNTLogin(this));
            jsonObj.put("GeoID", Utility.getCountryCode(this));
            Network.postWithDialog(this, "https://api.example/mobileapp/api/QuizPollAPI/GetQuiz", jsonObj, new INetwork() {
                @Override
                public void success(Object resp) {
                    try {
                        JSONObject jsonObj = (JSONObject) resp;
                        String statusCode = jsonObj.getString("statusCode");
                        String statusMessage = jsonObj.getString("statusMessage");

                        // For status "1", the quiz screen is shown and the result screen hidden
                        // before the list is rebuilt.
                        if (statusCode.equalsIgnoreCase("1")) {
                            /*
                              Show Quiz Screen
                             */
                            quizScreen.setVisibility(View.VISIBLE);
                            resultScreen.setVisibility(View.GONE);

                            // Getting Quiz Questions and Options from API
                            quizArray.clear();
                            // Each result item becomes one QuizQuestion. optString gives a default
                            // instead of throwing when a key is missing, so one incomplete item
                            // does not abort the whole list.
                            JSONArray result = jsonObj.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject = result.getJSONObject(i);

                                QuizQuestion quiz = new QuizQuestion();
                                // The referenceNumber value is kept as quizID and sent back as
                                // QuizId by sendResults.
                                quiz.quizID = jsonObject.optString("referenceNumber");
                                quiz.questionID = jsonObject.optString("questionId");
                                quiz.title = jsonObject.optString("title");
                                quiz.category = jsonObject.optString("category");
                                quiz.question = jsonObject.optString("question");
                                quiz.answer = jsonObject.optString("answer");
                                quiz.option1 = jsonObject.optString("option1");
                                quiz.option2 = jsonObject.optString("option2");
                                quiz.option3 = jsonObject.optString("option3");
                                quiz.option4 = jsonObject.optString("option4");

                                quizArray.add(quiz);
                            }

                            // With no questions, showNextQuiz would fail on quizArray.get(0).
                            // Instead, a dialog that cannot be dismissed otherwise offers only
                            // "ok", which closes the screen.
                            if (quizArray.isEmpty()) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(QuizActivity.this);
                                alertDialog.setTitle("Sorry!!!");
                                alertDialog.setMessage("There is no questions available at this moment.");
                                alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });

                                // Showing Alert Message
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            } else {
                                showNextQuiz();
                            }
                        } else if (statusCode.equalsIgnoreCase("2")) {
                            /*
                              Show Result Screen
                             */
                            quizScreen.setVisibility(View.GONE);
                            resultScreen.setVisibility(View.VISIBLE);

                            // Uses a separate list, so quizArray stays untouched. In these items,
                            // selectedAnswer holds the user's submitted answer and answer holds
                            // the correct one.
                            ArrayList<QuizQuestion> resultArray = new ArrayList<>();
                            // Getting submitted answers and correct answers from API
                            JSONArray result = jsonObj.getJSONArray("result");
                            int matched = 0;
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject = result.getJSONObject(i);
                                QuizQuestion quiz = new QuizQuestion();
                                quiz.question = jsonObject.optString("question");
                                quiz.selectedAnswer = jsonObject.optString("answer");
                                quiz.answer = jsonObject.optString("correctAnswer");
                                // Overwritten on each pass, so the title of the last item is the
                                // one displayed.
                                resultTitle.setText(jsonObject.optString("title"));
                                resultArray.add(quiz);

                                // A whole-string, case-insensitive comparison. For checkbox
                                // answers, the comma-joined choices must also be in the same order
                                // to count.
                                if (quiz.selectedAnswer.equalsIgnoreCase(quiz.answer)) {
                                    matched++;
                                }
                            }

                            // For example, 3 matches out of 4 gives 0.75 × 100 = 75.0, which is
                            // formatted as "75.00" and then "%" is appended. The decimal separator
                            // follows the device locale.
                            float percentAnswered = ((float) matched / resultArray.size()) * 100f;
                            percentage.setText(String.format(Locale.getDefault(), "%.2f", percentAnswered));
                            percentage.append("%");

                            // The adapter receives the result list. A vertical layout manager and
                            // a divider are set on the list before the adapter is attached.
                            QuizResultAdapter adapter = new QuizResultAdapter(QuizActivity.this, resultArray);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(QuizActivity.this);
                            quizResultList.setLayoutManager(layoutManager);
                            /* Get new DividerItemDecoration For RecyclerView */
                            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(QuizActivity.this,
                                    DividerItemDecoration.VERTICAL);
                            /* add the divider to view */
                            quizResultList.addItemDecoration(mDividerItemDecoration);
                            quizResultList.setAdapter(adapter);
                        } else {
                            // For any other status, both screens are hidden and the server's
                            // statusMessage is shown. The only button closes the activity.
                            quizScreen.setVisibility(View.GONE);
                            resultScreen.setVisibility(View.GONE);
                            // Setting Dialog Title
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(QuizActivity.this);
                            alertDialog.setTitle("Oops!!!");
                            alertDialog.setMessage(statusMessage);
                            alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                            // Showing Alert Message
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                        // Any parse problem, such as a missing statusCode or a non-array result,
                        // is logged, and the screen stays as it was.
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

    @Override
    public void onClick(View v) {
        // The id decides whether to step back or to save and advance.
        switch (v.getId()) {
            case R.id.prev:
                // On the first question, Prev only shows a toast. Nothing is saved and the index
                // does not change.
                if (currentQuestion == 0) {
                    Toast.makeText(getApplicationContext(),
                            "No prev questions", Toast.LENGTH_SHORT).show();
                } else {
                    checkAnswer(false); // Store the current answer before leaving the question.
                    currentQuestion--; // Subtract the current viewing question number to get the prev questions.
                    // Update the TextViews.
                    showNextQuiz();
                }
                break;
            // Passing true makes checkAnswer advance the index after saving. It then either
            // redraws or asks for confirmation to submit.
            case R.id.submit:
                // Store the current answer and move to the next question
                checkAnswer(true);
                break;
        }
    }

    /**
     * Builds one JSON object per question, each repeating the user's login along with the chosen
     * answer, the correct answer and the category. The array is sent as a string body.
     */
    private void sendResults() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < quizArray.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                QuizQuestion quiz = quizArray.get(i);
                jsonObj.put("QuizId", quiz.quizID);
                jsonObj.put("NTID", Utility.getNTLogin(this));
                jsonObj.put("Answer", quiz.selectedAnswer);
                jsonObj.put("QuestionId", quiz.questionID);
                jsonObj.put("CorrectAnswer", quiz.answer);
                jsonObj.put("QuestionType", quiz.category);
                jsonArray.put(jsonObj);
            }

            Network.postStringReqWithDialog(this, "https://api.example/mobileapp/api/QuizPollAPI/QuizResult",
                    jsonArray.toString(), new INetwork() {
                        @Override
                        public void success(Object resp) {
                            try {
                                // This response arrives as a String and is parsed here, whereas
                                // getQuiz's callback receives a JSONObject directly. The cast
                                // depends on which Network call was used.
                                JSONObject resObject = new JSONObject((String) resp);
                                String statusCode = resObject.getString("statusCode");
                                String statusMessage = resObject.getString("statusMessage");

                                // On "1", a completion box is shown whose confirm button closes
                                // the screen. Otherwise a toast shows the message and the last
                                // question stays on screen, so the user can press Submit again.
                                if (statusCode.equalsIgnoreCase("1")) {
                                    new AlertBox(QuizActivity.this)
                                            .setMessage("Completed", "Thanks you for your participation.")
                                            .setConfirmText("ok")
                                            .setConfirmListener(new AlertBox.BoxInterface() {
                                                @Override
                                                public void clickListener(AlertBox box) {
                                                    finish();
                                                }
                                            }).show();
                                } else {
                                    Toast.makeText(QuizActivity.this, statusMessage,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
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

    //this method stores the selected answer, then shows the next question or asks to submit
    public void checkAnswer(boolean next) {
        // Must run while the container still holds this question's views and before
        // currentQuestion changes, otherwise the answer would be saved to the wrong question.
        QuizQuestion question = quizArray.get(currentQuestion);

        if (question.category.equalsIgnoreCase("Radio")) {
            View userSelectedRadio = optionContainer.getChildAt(0);
            if (userSelectedRadio instanceof RadioGroup) {
                RadioGroup radio = (RadioGroup) userSelectedRadio;
                // With nothing checked, the group reports an id of -1, no view is found, and any
                // previously stored answer is kept.
                RadioButton radioButton = findViewById(radio.getCheckedRadioButtonId());
                if (radioButton != null) {
                    String selectedValue = radioButton.getText().toString();
                    quizArray.get(currentQuestion).selectedAnswer = selectedValue;
                }
            }
        } else if (question.category.equalsIgnoreCase("Checkbox")) {
            ArrayList<String> selectedValueList = new ArrayList<>();
            for (int i = 0; i < optionContainer.getChildCount(); i++) {
                View userSelectedCheckbox = optionContainer.getChildAt(i);
                if (userSelectedCheckbox instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) userSelectedCheckbox;
                    if (checkBox.isChecked()) {
                        selectedValueList.add(checkBox.getText().toString());
                    }
                }
            }
            // Turns the list into the comma-joined form that showNextQuiz splits. For example,
            // ["A","C"] becomes "[A, C]", then "A, C" once the brackets are stripped, then "A,C".
            // With nothing ticked, "[]" becomes an empty string, so unlike radio questions,
            // clearing every box does clear the stored answer.
            quizArray.get(currentQuestion).selectedAnswer = selectedValueList.toString().substring(1, selectedValueList.toString().length() - 1).replace(", ", ",");
        } else if (question.category.equalsIgnoreCase("Text")) {
            View userAnswerView = optionContainer.getChildAt(0);
            if (userAnswerView instanceof EditText) {
                EditText editText = (EditText) userAnswerView;
                quizArray.get(currentQuestion).selectedAnswer = editText.getText().toString();
            }
        }

        // With false (the Prev path), the index is left unchanged here, and onClick decrements it
        // afterwards.
        if (next) {
            currentQuestion++;
        }

        // Reached only when Submit is pressed on the last question, since Prev never moves the
        // index forward. Stepping back keeps the index valid for quizArray.get if the user
        // declines.
        if (currentQuestion == quizArray.size()) {
            currentQuestion--; // stays on the last question whatever the box's answer
            new AlertBox(this)
                    .setMessage("Submit", "Do you want to submit your answers?")
                    .setConfirmText("yes")
                    .setConfirmListener(new AlertBox.BoxInterface() {
                        @Override
                        public void clickListener(AlertBox box) {
                            // Only "yes" posts the answers. "NO" does nothing, leaving the last
                            // question on screen with every answer still held in quizArray.
                            sendResults();
                        }
                    })
                    .setCancelText("NO")
                    .setCancelListener(new AlertBox.BoxInterface() {
                        @Override
                        public void clickListener(AlertBox box) {

                        }
                    })
                    .show();
        } else {
            // Otherwise the question at the new index is drawn, with any answer saved earlier
            // restored.
            showNextQuiz();
        }
    }

    /**
     * Copies the list element by element into an array of the same length. An empty list gives a
     * zero-length array, and a null list throws when arr.size() is called.
     */
    public static String[] getStringArray(ArrayList<String> arr) {

        String[] str = new String[arr.size()];

        for (int j = 0; j < arr.size(); j++) {
            str[j] = arr.get(j);
        }

        return str;
    }
}
