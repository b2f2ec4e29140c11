/*
 * Exercises the engagement screens, each opened from its dashboard tile after sign-in as an
 * employee whose country decides what is open. The screens are asking and listing questions, the
 * quiz with its score and review, the quick poll with its vote shares, and the survey. The joe
 * tile is reached through navigateItem and drives the chat-head service with its web page. Since
 * data arrives asynchronously, every check either waits on text or a condition, or presses a
 * dialog found by its message. The helpers at the end find an option by its visible label and wait
 * for poll progress values.
 */
package com.pelbeza.onesutherland.engagement;

import static com.pelbeza.onesutherland.AppDriver.dialogWith;
import static com.pelbeza.onesutherland.AppDriver.text;
import static com.pelbeza.onesutherland.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.activities.QuestionActivity;
import com.pelbeza.onesutherland.activities.QuickPollActivity;
import com.pelbeza.onesutherland.activities.QuizActivity;
import com.pelbeza.onesutherland.activities.SurveyMonkeyActivity;
import com.pelbeza.onesutherland.chathead.ChatHeadService;
import com.pelbeza.onesutherland.joe.JoeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The engagement screens from their dashboard tiles against the backend replacement: asking a
 * question and reading the replies, the quiz, the quick poll, the survey and the agent Joe.
 */
@RunWith(RobolectricTestRunner.class)
public class EngagementTest {

    /** Blank title and description are refused; a posted question clears the form; the screen opens without extras too. */
    @Test
    public void askQuestionPostsAndClearsTheForm() {
        QuestionActivity ask = AppDriver.openTile(AppDriver.signIn("priya.nair", "Priya@2021"), "ask_question", QuestionActivity.class);
        View send = ask.findViewById(R.id.send);
        // With both fields empty, the title check fires first.
        send.performClick();
        assertEquals("Please enter title", AppDriver.lastToast());
        type(ask, R.id.subject, "Canteen timings");
        // A description of spaces alone is refused as well, so the check treats whitespace-only
        // text as blank.
        type(ask, R.id.description, "   ");
        send.performClick();
        assertEquals("Please enter description", AppDriver.lastToast());
        type(ask, R.id.description, "Is the canteen open on Sundays?");
        send.performClick();
        AppDriver.waitUntil("the post", () -> AppDriver.lastToast().equals("Message posted successfully"));
        // The joined text is empty only when both fields were cleared after the post.
        assertEquals("", text(ask, R.id.subject) + text(ask, R.id.description));

        // Starting with a null intent checks that the screen builds its form without any extras.
        QuestionActivity bare = AppDriver.start(QuestionActivity.class, null);
        assertTrue("opened without extras, the screen still shows its form", bare.findViewById(R.id.send) != null);
    }

    /** The employee's questions newest first with comment counts; a new one shows on refresh; rows expand. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void askedQuestionsListRepliesNewestFirst() throws Exception {
        QuestionActivity ask = AppDriver.openTile(AppDriver.signIn("asha.rao", "Asha@2021"), "ask_question", QuestionActivity.class);
        RecyclerView list = ask.findViewById(R.id.recview);
        // This employee has two earlier questions, and the list waits until both rows are laid
        // out.
        AppDriver.waitUntil("the questions", () -> list.getChildCount() == 2);
        type(ask, R.id.subject, "Shift allowance");
        type(ask, R.id.description, "Is there an allowance for weekend shifts?");
        ask.findViewById(R.id.send).performClick();
        AppDriver.waitUntil("the post", () -> AppDriver.lastToast().equals("Message posted successfully"));
        // SwipeRefreshLayout has no public way to fire its listener, so the test reads the private
        // mListener field by reflection and calls onRefresh as a swipe would. This depends on that
        // field name in the androidx library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(ask.findViewById(R.id.swipeToRefresh))).onRefresh();
        AppDriver.waitUntil("the new question", () -> list.getChildCount() == 3);
        String rows = AppDriver.visibleText(list);
        // (?s) lets . match line breaks. The pattern checks the order newest first, with each
        // title followed by its comment count.
        assertTrue(rows, rows.matches("(?s)Shift allowance\n.*0 comments\nNight shift cab\n.*0 comments\n"
                + "Leave carry forward\n.*2 comments\n"));
        ImageView initial = list.getChildAt(0).findViewById(R.id.imageView);
        // The row's initial is drawn into a bitmap of the view's own size, which needs the native
        // graphics mode set on this test.
        Bitmap drawn = Bitmap.createBitmap(initial.getWidth(), initial.getHeight(), Bitmap.Config.ARGB_8888);
        initial.draw(new Canvas(drawn));
        // The sampled pixel sits at a quarter of the width and half the height, for example (10,
        // 20) in a 40×40 view. Full alpha there means the circle was painted.
        assertEquals("the initial's circle is drawn", 255, Color.alpha(drawn.getPixel(drawn.getWidth() / 4, drawn.getHeight() / 2)));
        // The third row is the question with two comments; expanding it loads its replies.
        list.getChildAt(2).performClick();
        AppDriver.waitUntil("the replies", () -> AppDriver.visibleText(list).contains("Carried days"));
        rows = AppDriver.visibleText(list);
        // The replies appear in the order checked here, with the reply times in day-month-year
        // form.
        assertTrue(rows, rows.indexOf("Carried days must be used") < rows.indexOf("Up to 10 days"));
        assertTrue(rows, rows.contains("05-05-2021 11:30"));
        // The new question has no replies, so expanding it shows the waiting text instead.
        list.getChildAt(0).performClick();
        AppDriver.waitUntil("the waiting text", () -> AppDriver.visibleText(list).contains("[ We appreciate your patience"));
    }

    /** The quiz one question at a time, submitted after the box, then its score and review. */
    @Test
    public void quizIsAnsweredSubmittedAndScored() {
        DashboardActivity dashboard = AppDriver.signIn("priya.nair", "Priya@2021");
        QuizActivity quiz = AppDriver.openTile(dashboard, "quiz", QuizActivity.class);
        // The counter shows the current question and the total, four here.
        AppDriver.waitForText(quiz, "Question: 1/4");
        choose(quiz, "Use the stairs");
        // Before the last question the submit button moves to the next question.
        quiz.findViewById(R.id.submit).performClick();
        choose(quiz, "ID card");
        choose(quiz, "Access badge");
        quiz.findViewById(R.id.submit).performClick();
        ((EditText) ((ViewGroup) quiz.findViewById(R.id.optionsContainer)).getChildAt(0)).setText("security desk");
        quiz.findViewById(R.id.submit).performClick();
        choose(quiz, "In the pantry");
        // On the last question the button reads "Submit" and opens the confirmation dialog.
        assertEquals("Submit", text(quiz, R.id.submit));
        quiz.findViewById(R.id.submit).performClick();
        AppDriver.press(dialogWith("Do you want to submit your answers?"), DialogInterface.BUTTON_POSITIVE);
        AppDriver.press(dialogWith("Thanks you for your participation."), DialogInterface.BUTTON_POSITIVE);
        // Two dialogs follow in order: the confirmation, then the thank-you, whose button closes
        // the screen.
        assertTrue(quiz.isFinishing());

        QuizActivity result = AppDriver.openTile(dashboard, "quiz", QuizActivity.class);
        // Reopening the quiz shows the result instead. Three of four answers count as right,
        // because the last one differs from the correct answer, which gives 3 / 4 = 75.00%.
        AppDriver.waitForText(result, "75.00%");
        String review = AppDriver.visibleText(result.findViewById(R.id.resultScreen));
        assertTrue(review, review.startsWith("Workplace safety quiz\n75.00%\n1. How do you leave"));
        RecyclerView list = result.findViewById(R.id.quizResult);
        // The fourth review row is scrolled into view so it is bound before its text is searched.
        list.scrollToPosition(3);
        AppDriver.waitForText(result, "Your answer: In the pantry\nCorrect answer: At the reception");
    }

    /** Answers survive Prev and Next: a radio choice after a skipped option, a choice left by Prev, a text answer, and a declined submit. */
    @Test
    public void quizKeepsAnswersAcrossPrevNextAndDeclinedSubmit() {
        QuizActivity quiz = AppDriver.openTile(AppDriver.signIn("asha.rao", "Asha@2021"), "quiz", QuizActivity.class);
        AppDriver.waitForText(quiz, "Question: 1/4");
        choose(quiz, "Use the lift");
        quiz.findViewById(R.id.submit).performClick();
        choose(quiz, "ID card");
        quiz.findViewById(R.id.prev).performClick();
        // Going back rebuilds the radio group as the first child of the options container with the
        // earlier choice checked. The third button stays unchecked.
        RadioGroup group = (RadioGroup) ((ViewGroup) quiz.findViewById(R.id.optionsContainer)).getChildAt(0);
        assertEquals("Use the lift", ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString());
        assertFalse(((RadioButton) group.getChildAt(2)).isChecked());

        quiz.findViewById(R.id.submit).performClick();
        // Going forward again shows the check box chosen before Prev, still ticked.
        assertTrue(((CheckBox) find(quiz.getWindow().getDecorView(), "ID card")).isChecked());
        quiz.findViewById(R.id.submit).performClick();
        ((EditText) ((ViewGroup) quiz.findViewById(R.id.optionsContainer)).getChildAt(0)).setText("Security desk");
        quiz.findViewById(R.id.submit).performClick();
        quiz.findViewById(R.id.prev).performClick();
        // Text typed on the third question comes back after Next and then Prev.
        assertEquals("Security desk", ((EditText) ((ViewGroup) quiz.findViewById(R.id.optionsContainer)).getChildAt(0)).getText().toString());

        quiz.findViewById(R.id.submit).performClick();
        quiz.findViewById(R.id.submit).performClick();
        // Declining the confirmation keeps the screen on the last question, and a new Submit asks
        // again.
        AppDriver.press(dialogWith("Do you want to submit your answers?"), DialogInterface.BUTTON_NEGATIVE);
        quiz.findViewById(R.id.submit).performClick();
        assertTrue(dialogWith("Do you want to submit your answers?").isShowing());
        assertEquals("Question: 4/4", text(quiz, R.id.q_numbers));
    }

    /** The poll refuses no choice, records the vote and shows each option's share of all votes. */
    @Test
    public void pollRecordsTheVoteAndShowsShares() {
        DashboardActivity dashboard = AppDriver.signIn("asha.rao", "Asha@2021");
        QuickPollActivity poll = AppDriver.openTile(dashboard, "poll", QuickPollActivity.class);
        AppDriver.waitForText(poll, "Which day suits the team outing best?");
        // This poll has three options, so the fourth button is hidden.
        assertEquals(View.GONE, poll.findViewById(R.id.optionD).getVisibility());
        poll.findViewById(R.id.submit).performClick();
        assertEquals("Please select option", AppDriver.lastToast());
        choose(poll, "Friday");
        poll.findViewById(R.id.submit).performClick();
        AppDriver.press(dialogWith("Thanks you for your participation."), DialogInterface.BUTTON_POSITIVE);
        // The bars show each option's share of all votes, which add up to 40 + 40 + 20 = 100.
        waitForShares(poll, 40, 40, 20);
        assertEquals(View.GONE, poll.findViewById(R.id.optionDContainer).getVisibility());

        QuickPollActivity again = AppDriver.openTile(dashboard, "poll", QuickPollActivity.class);
        waitForShares(again, 40, 40, 20);
        // On reopening, the recorded vote shows as option A checked; the "Friday" label belongs to
        // option A.
        assertTrue(((RadioButton) again.findViewById(R.id.optionA)).isChecked());
    }

    /** The open survey needs a language, opens through the SurveyMonkey stand-in, logs a respondent it cannot read, and shows Completed once saved. */
    @Test
    public void surveyIsTakenAndThenCompleted() {
        DashboardActivity dashboard = AppDriver.signIn("asha.rao", "Asha@2021");
        SurveyMonkeyActivity survey = AppDriver.openTile(dashboard, "survey_monkey", SurveyMonkeyActivity.class);
        AppDriver.waitForText(survey, "Employee engagement survey");
        // The survey container lists the survey's date and its open state.
        assertTrue(AppDriver.visibleText(survey.findViewById(R.id.surveyContainer)).contains("2021-06-01\nopen\n"));
        survey.findViewById(R.id.takeSurvey).performClick();
        assertEquals("Choose language", AppDriver.lastToast());
        ((Spinner) survey.findViewById(R.id.languageChooser)).setSelection(2);
        AppDriver.waitUntil("the language", () -> SurveyMonkeyActivity.SURVEY_HASH.equals("HI3PLM7"));
        survey.findViewById(R.id.takeSurvey).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(survey).getNextStartedActivityForResult();
        // The survey page opens for a result. The employee's email and id are passed as query
        // parameters, with the email's @ percent-encoded.
        assertEquals("https://www.surveymonkey.com/r/HI3PLM7?email_address=asha.rao%40company.example&nt_id=asha.rao",
                opened.intent.getDataString());
        // A respondent without date_modified is logged as an error under the tag "SM" and does not
        // complete the survey.
        shadowOf(survey).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("smRespondent", "{\"respondent_id\":\"R-1001\"}"));
        assertTrue(ShadowLog.getLogsForTag("SM").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.contains("date_modified")));
        shadowOf(survey).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("smRespondent",
                "{\"respondent_id\":\"R-1001\",\"date_modified\":\"2021-06-20T10:00:00\"}"));
        // A respondent with date_modified is saved, and the success dialog's button closes the
        // screen.
        AppDriver.press(dialogWith("Success..."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(survey.isFinishing());

        SurveyMonkeyActivity again = AppDriver.openTile(dashboard, "survey_monkey", SurveyMonkeyActivity.class);
        // Reopening shows the survey as Completed with the take button disabled.
        AppDriver.waitForText(again, "Completed");
        assertFalse(again.findViewById(R.id.takeSurvey).isEnabled());
    }

    /** A country with nothing open: no questions asked, no quiz, no poll, and a closed survey. */
    @Test
    public void nothingOpenShowsEmptyStates() {
        DashboardActivity dashboard = AppDriver.signIn("kerry.brown", "Kerry@2021");
        QuestionActivity ask = AppDriver.openTile(dashboard, "ask_question", QuestionActivity.class);
        // With no questions asked, the empty view shows and the list is hidden.
        AppDriver.waitUntil("the empty view", () -> ask.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ask.findViewById(R.id.recview).getVisibility());

        AppDriver.openTile(dashboard, "quiz", QuizActivity.class);
        // The quiz opens with only a dialog, which the button dismisses.
        AppDriver.press(dialogWith("There is no questions available at this moment."), DialogInterface.BUTTON_POSITIVE);

        QuickPollActivity poll = AppDriver.openTile(dashboard, "poll", QuickPollActivity.class);
        AppDriver.press(dialogWith("No poll is open at this moment"), DialogInterface.BUTTON_POSITIVE);
        // Dismissing the no-poll dialog closes the poll screen.
        assertTrue(poll.isFinishing());

        SurveyMonkeyActivity survey = AppDriver.openTile(dashboard, "survey_monkey", SurveyMonkeyActivity.class);
        AppDriver.waitForText(survey, "closed");
        // A closed survey keeps its "Take Survey" label, disabled, with English as the default
        // language.
        assertEquals("Take Survey", text(survey, R.id.takeSurvey));
        assertFalse(survey.findViewById(R.id.takeSurvey).isEnabled());
        assertEquals("English", text(survey, R.id.languageText));
    }

    /** A free-text poll refuses a blank answer; a country without a survey shows the empty text. */
    @Test
    public void freeTextPollAndMissingSurvey() {
        DashboardActivity dashboard = AppDriver.signIn("miguel.santos", "Miguel@2021");
        QuickPollActivity poll = AppDriver.openTile(dashboard, "poll", QuickPollActivity.class);
        AppDriver.waitUntil("the poll", () -> poll.findViewById(R.id.freeTextLayout).getVisibility() == View.VISIBLE);
        // A free-text poll shows its box instead of options, and text of spaces alone is refused
        // like an empty box.
        type(poll, R.id.freeTextBox, "  ");
        poll.findViewById(R.id.submit).performClick();
        assertEquals("Please enter something in box", AppDriver.lastToast());

        SurveyMonkeyActivity survey = AppDriver.openTile(dashboard, "survey_monkey", SurveyMonkeyActivity.class);
        // With no survey for the country, the empty text shows and the survey container is hidden.
        AppDriver.waitUntil("the empty text", () -> survey.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, survey.findViewById(R.id.surveyContainer).getVisibility());
    }

    /**
     * The joe tile asks for the microphone, then the overlay, then shows the chat head,
     * whose tap opens the agent's chat page; the tile again stops it.
     */
    @Test
    public void joeChatHeadOpensTheAgentAndToggles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DashboardActivity dashboard = AppDriver.signIn("asha.rao", "Asha@2021");
        dashboard.navigateItem(dashboard, "Joe", "joe", "APP");
        // The first tap asks for the microphone. A denial delivered by hand only shows a toast and
        // does not go on to the overlay step.
        int request = shadowOf(dashboard).getLastRequestedPermission().requestCode;
        dashboard.onRequestPermissionsResult(request, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You must allow permission to record", AppDriver.lastToast());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the microphone granted but overlays not allowed, the dialog's positive button
        // starts the overlay settings screen for a result.
        ShadowSettings.setCanDrawOverlays(false);
        dashboard.navigateItem(dashboard, "Joe", "joe", "APP");
        AppDriver.press(dialogWith("You need to permit permission to show shortcut head."), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(dashboard).getNextStartedActivityForResult().intent.getAction());

        // the host creates the service that the app starts and binds
        ShadowSettings.setCanDrawOverlays(true);
        // Robolectric does not create a service the app starts, so the test builds the service
        // itself and registers its binder for the component. The app's bindService then connects
        // to this instance.
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class).create().get();
        ComponentName head = new ComponentName(app, ChatHeadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(head, service.onBind(null));
        dashboard.navigateItem(dashboard, "Joe", "joe", "APP");
        // With both permissions in place the tile starts the chat-head service.
        assertEquals(head, shadowOf(app).getNextStartedService().getComponent());
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The chat head is the view the service added through its window manager, found by its
        // content description.
        View chatHead = windows.getViews().stream().filter(v -> "Joe".equals(v.getContentDescription())).findFirst().get();
        chatHead.performClick();
        JoeActivity joe = AppDriver.follow(JoeActivity.class);
        String url = shadowOf((WebView) joe.findViewById(R.id.webview)).getLastLoadedUrl();
        // The address loaded in the web view is fetched directly, to show that it serves the
        // agent's greeting.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Hi, I am Joe."));
        }
        // a redirect that replaces the first load still closes the loading dialog
        WebView web = joe.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The calls follow the order a redirect produces: a start, an override, a start for the
        // new address and a finish only for that address. No progress dialog may stay showing
        // afterwards.
        client.onPageStarted(web, url, null);
        client.shouldOverrideUrlLoading(web, url + "?moved");
        client.onPageStarted(web, url + "?moved", null);
        client.onPageFinished(web, url + "?moved");
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // No service connection remains bound once the agent screen is open.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = head;
        // The dashboard reads the running services from ActivityManager, so listing the head there
        // makes the tile stop it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        dashboard.navigateItem(dashboard, "Joe", "joe", "APP");
        assertEquals(head, shadowOf(app).getNextStoppedService().getComponent());
        // a screen that did not start the head stops it too
        DashboardActivity other = AppDriver.start(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        // A second dashboard that never started the head also stops it, so the decision comes from
        // the running-service list rather than from the screen's own state.
        other.navigateItem(other, "Joe", "joe", "APP");
        assertEquals(head, shadowOf(app).getNextStoppedService().getComponent());
    }

    /** Taps the option (radio button or check box) with that text on the screen. */
    private static void choose(Activity screen, String option) {
        // The one-element array holds the found view, because the lambda cannot assign a local
        // variable.
        View[] found = new View[1];
        // The options are built after data arrives, so the search repeats until a matching view
        // exists.
        AppDriver.waitUntil("the option " + option, () -> (found[0] = find(screen.getWindow().getDecorView(), option)) != null);
        found[0].performClick();
    }

    private static View find(View view, String option) {
        // A match needs a visible RadioButton or CheckBox whose text equals the option exactly.
        // Only the view's own visibility is checked, not that of its parents.
        if ((view instanceof RadioButton || view instanceof CheckBox) && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().equals(option)) {
            return view;
        }
        // The search goes depth first in child order and returns the first match, or null when no
        // view matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), option);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Waits until the poll's bars for options A, B and C reach the shares (in %). */
    private static void waitForShares(Activity poll, int a, int b, int c) {
        // The check polls because the bars are set asynchronously, once the vote is recorded or
        // the poll is loaded.
        AppDriver.waitUntil("the shares", () -> ((ProgressBar) poll.findViewById(R.id.progressOptionA)).getProgress() == a
                && ((ProgressBar) poll.findViewById(R.id.progressOptionB)).getProgress() == b
                && ((ProgressBar) poll.findViewById(R.id.progressOptionC)).getProgress() == c);
    }
}
