/*
 * Drives the three ways in: the NT ID form of LoginActivity, the SSO page in SSOActivity's
 * WebView, and the LOA screen with security questions, PIN or e-mail OTP. Each test fills fields
 * or presses dialog buttons, then checks the toast, the next started screen and the employee
 * details that Utility stored, joined with "|" so one assertion covers them all. The SSO tests
 * fetch the answer page themselves, pull out the string its script passes to Android.showToast,
 * and hand it to the WebView's registered bridge from a separate thread, the way a page would call
 * it.
 */
package com.pelbeza.onesutherland.login;

import static com.pelbeza.onesutherland.login.LoginSteps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.activities.LOAEmployeeActivity;
import com.pelbeza.onesutherland.activities.LoginActivity;
import com.pelbeza.onesutherland.activities.SSOActivity;
import com.pelbeza.onesutherland.utils.SessionManager;
import com.pelbeza.onesutherland.utils.Utility;

import org.json.JSONArray;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sign-in by NT ID and password, by SSO, and as an LOA employee (security questions, PIN, e-mail OTP). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The WebView must load exactly this address, and the form posts back to it, so the answer
     * page is read from the same address.
     */
    private static final String SSO_URL = "https://transport.company.example/oneapp/authenticationsucess";

    @Test
    public void ntSignInAsksForPhoneStateThenOpensTheDashboard() {
        LoginActivity login = AppDriver.loginWith("asha.rao", "Asha@2021");
        // Signing in first shows a rationale dialog; only its positive button leads to the
        // READ_PHONE_STATE request checked below.
        AppDriver.press(LoginSteps.dialogWith("read unique ID of phone device"), DialogInterface.BUTTON_POSITIVE);
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // The permission is granted in the shadow app before the result callback is called, so any
        // later permission check also finds it granted.
        shadowOf(app()).grantPermissions(asked);
        login.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        DashboardActivity dashboard = AppDriver.follow(DashboardActivity.class);
        // The greeting shows the first name taken from the signed-in details.
        AppDriver.waitForText(dashboard, "Asha !");
        assertTrue(new SessionManager(app()).isLoggedIn());
        assertEquals("Asha Rao|100234|IND01|India|asha.rao@company.example|existing_employee",
                String.join("|", Utility.getEmpName(app()), Utility.getEmpID(app()), Utility.getCountryCode(app()),
                        Utility.getCountryName(app()), Utility.getEmailID(app()), Utility.getEmployeeType(app())));
    }

    /** Empty fields, a refused permission, a wrong password and an inactive employee each stop the sign-in with a message. */
    @Test
    public void ntSignInRefusals() {
        // A whitespace-only NT ID counts as empty, as does the whitespace-only password below;
        // both are refused before the permission dialog.
        AppDriver.loginWith("  ", "Asha@2021");
        assertEquals("Please Enter your NtID", AppDriver.lastToast());
        AppDriver.loginWith("asha.rao", " ");
        assertEquals("Please Enter your NtPassword", AppDriver.lastToast());

        LoginActivity denied = AppDriver.loginWith("asha.rao", "Asha@2021");
        AppDriver.press(LoginSteps.dialogWith("read unique ID of phone device"), DialogInterface.BUTTON_POSITIVE);
        String[] asked = shadowOf(denied).getLastRequestedPermission().requestedPermissions;
        denied.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You must allow permission for update your app.", AppDriver.lastToast());

        // With the permission granted up front, the remaining attempts reach the backend without
        // the dialog; the lower-case password differs from the real one only in case.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppDriver.loginWith("asha.rao", "asha@2021");
        AppDriver.waitForToast("Invalid NT ID or password");
        AppDriver.loginWith("ravi.kumar", "Ravi@2021");
        AppDriver.waitForToast("The Employee is inactive");
        assertFalse(new SessionManager(app()).isLoggedIn());
    }

    /** The answer page of the SSO sign-in, as the server sends it after the form is posted: the JSON it hands to Android.showToast. */
    private static String ssoAnswer(String ntId, String password) throws Exception {
        // Posts the credentials as form fields, so a password with "@" must arrive already encoded
        // as "%40".
        String page = LoginSteps.fetch(SSO_URL, "ntid=" + ntId + "&password=" + password);
        // Captures the quoted literal passed to Android.showToast; JSONTokener then decodes that
        // literal as a JSON string, undoing its escapes and leaving the raw JSON that the bridge
        // expects. The page is the failure message, so a mismatch prints it.
        Matcher call = Pattern.compile("Android\\.showToast\\((\".*\")\\);").matcher(page);
        assertTrue(page, call.find());
        return (String) new JSONTokener(call.group(1)).nextValue();
    }

    private static SSOActivity openSso() throws Exception {
        // Starts sign-in with no intent and taps the SSO button; the WebView must load SSO_URL,
        // and a plain GET of that address must return the post form.
        AppDriver.start(LoginActivity.class, null).findViewById(R.id.sso_login).performClick();
        SSOActivity sso = AppDriver.follow(SSOActivity.class);
        ShadowWebView web = shadowOf((WebView) sso.findViewById(R.id.webview));
        assertEquals(SSO_URL, web.getLastLoadedUrl());
        assertTrue(LoginSteps.fetch(SSO_URL, null).contains("<form method=\"post\">"));
        return sso;
    }

    /** The WebView loads a page (the SSO form's post loads its answer page at the same address). */
    private static void pageLoads(SSOActivity sso, String url) {
        WebView web = sso.findViewById(R.id.webview);
        // The bridge judges a call by the page the WebView is on, so the address loaded here
        // decides whether later calls are obeyed.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(url);
        AppDriver.waitUntil("the page", () -> true);
    }

    private static SSOActivity.JavaScriptInterface bridge(SSOActivity sso) {
        // Looks up the object the activity registered under "Android", the name the page's script
        // calls.
        return (SSOActivity.JavaScriptInterface) shadowOf((WebView) sso.findViewById(R.id.webview)).getJavascriptInterface("Android");
    }

    /** The page calls the bridge as a WebView does: on a thread of its own, without a looper. */
    private static void fromPage(SSOActivity sso, String data) throws InterruptedException {
        // The call runs on its own thread and is joined, so it has returned before the test goes
        // on; anything it hands to the main thread is awaited afterwards.
        Thread page = new Thread(() -> bridge(sso).showToast(data));
        page.start();
        page.join();
    }

    @Test
    public void ssoSignInRegistersTheDeviceAndOpensTheDashboard() throws Exception {
        SSOActivity sso = openSso();
        pageLoads(sso, SSO_URL);
        // The password is passed URL-encoded because ssoAnswer posts it as form data.
        fromPage(sso, ssoAnswer("miguel.santos", "Miguel%402021"));
        AppDriver.follow(DashboardActivity.class);
        assertEquals("Miguel Santos|200417|PHL01|Philippines|miguel.santos@company.example|sso_employee",
                String.join("|", Utility.getEmpName(app()), Utility.getEmpID(app()), Utility.getCountryCode(app()),
                        Utility.getCountryName(app()), Utility.getEmailID(app()), Utility.getEmployeeType(app())));
    }

    /** A wrong password shows the page's message; a call from a page of another host is ignored. */
    @Test
    public void ssoRefusesAWrongPasswordAndForeignPages() throws Exception {
        SSOActivity sso = openSso();
        pageLoads(sso, SSO_URL);
        fromPage(sso, ssoAnswer("miguel.santos", "nope"));
        // A wrong password yields an answer whose message the activity shows as it is.
        AppDriver.waitForToast("Invalid NT ID or password");
        fromPage(sso, "Login failed");
        // Plain text is not JSON, so the activity's parse fails and the exception's text becomes
        // the toast.
        AppDriver.waitUntil("the page's error", () -> AppDriver.lastToast().startsWith("org.json.JSONException"));

        pageLoads(sso, "https://portal.example/login");
        // After a page from another host, even a valid answer given straight to the bridge must
        // not sign anyone in.
        bridge(sso).showToast(ssoAnswer("miguel.santos", "Miguel%402021"));
        AppDriver.waitUntil("any answer", () -> true);
        assertFalse(new SessionManager(app()).isLoggedIn());
    }

    private static LOAEmployeeActivity loa(String ntId, int button) {
        // Each call starts a fresh LOA screen, types the NT ID and taps the chosen method.
        LOAEmployeeActivity loa = AppDriver.start(LOAEmployeeActivity.class, null);
        ((EditText) loa.findViewById(R.id.ntLoginID)).setText(ntId);
        loa.findViewById(button).performClick();
        return loa;
    }

    private static void assertLoaSignedIn(String summary) {
        AppDriver.follow(DashboardActivity.class);
        // LOA details carry no country name or e-mail, so the summary has four fields.
        assertEquals(summary, String.join("|", Utility.getEmpName(app()), Utility.getEmpID(app()),
                Utility.getCountryCode(app()), Utility.getEmployeeType(app())));
    }

    /** Two of three answers are enough; one is not. */
    @Test
    public void loaSignInBySecurityQuestions() {
        loa("asha.rao", R.id.secureQuestion);
        AlertDialog questions = LoginSteps.dialogWith("Q2: In which city were you born?");
        ((EditText) questions.findViewById(R.id.answer1)).setText("St. Marys");
        AppDriver.press(questions, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter at-least 2 correct answers", AppDriver.lastToast());
        assertEquals("Enter valid Answer", ((EditText) questions.findViewById(R.id.answer2)).getError().toString());

        ((EditText) questions.findViewById(R.id.answer3)).setText(" dosa ");
        AppDriver.press(questions, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2 answers are correct", AppDriver.lastToast());
        assertLoaSignedIn("Asha Rao|100234|IND01|loa_employee");
    }

    /** The PIN signs in as soon as its six digits are typed; a wrong one is cleared. */
    @Test
    public void loaSignInBySecurityPin() {
        loa("kerry.brown", R.id.securePin);
        AlertDialog dialog = LoginSteps.dialogWith("Please enter your registered Security PIN");
        EditText pin = dialog.findViewById(R.id.otp_view);
        // The PIN is checked as the text changes, with no button: a wrong six-digit PIN toasts and
        // empties the field, the right one signs in at once.
        pin.setText("705119");
        assertEquals("Enter valid PIN", AppDriver.lastToast());
        assertEquals("", pin.getText().toString());
        pin.setText("705118");
        assertEquals("PIN matched", AppDriver.lastToast());
        assertLoaSignedIn("Kerry-Ann Brown|300562|JAM01|loa_employee");
    }

    /** The OTP mailed to the personal e-mail (read from the mailbox) signs in; a wrong one does not. */
    @Test
    public void loaSignInByEmailOtp() throws Exception {
        loa("asha.rao", R.id.otp);
        AlertDialog dialog = LoginSteps.dialogWith("We have sent an OTP on your personal email asxxxxxx@mail.example");
        EditText otp = dialog.findViewById(R.id.otp_view);
        JSONArray inbox = new JSONArray(LoginSteps.fetch("https://passwordreset.example/mailbox?to=asha.rao@mail.example", null));
        // The last message in the mailbox is the newest; stripping every non-digit leaves the
        // code.
        String code = inbox.getJSONObject(inbox.length() - 1).getString("text").replaceAll("\\D", "");
        // The wrong code is chosen to differ from the real one: "0000", or "1111" when the real
        // code is "0000".
        otp.setText(code.equals("0000") ? "1111" : "0000");
        AppDriver.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter valid OTP", AppDriver.lastToast());
        otp.setText(code);
        AppDriver.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("OTP matched", AppDriver.lastToast());
        assertLoaSignedIn("Asha Rao|100234|IND01|loa_employee");
    }

    /** No NT ID, an inactive or unknown employee, and an employee without the chosen way set up each get their message. */
    @Test
    public void loaRefusals() {
        for (int button : new int[]{R.id.secureQuestion, R.id.securePin, R.id.otp}) {
            // Clearing the toasts makes each pass check its own message rather than one left from
            // an earlier pass.
            ShadowToast.reset();
            loa(" ", button);
            assertEquals("Enter valid NT ID", AppDriver.lastToast());
        }
        // Each employee below lacks what the chosen method needs, or is unknown, so the backend's
        // refusal comes back as a toast.
        loa("ravi.kumar", R.id.secureQuestion);
        AppDriver.waitForToast("Please Enter valid NTID");
        loa("kerry.brown", R.id.secureQuestion);
        AppDriver.waitForToast("Please update your security questions");
        loa("priya.nair", R.id.securePin);
        AppDriver.waitForToast("Please update your security pin");
        loa("miguel.santos", R.id.otp);
        AppDriver.waitForToast("We don’t have your Personal email ID registered with us, kindly update the same and try again!");
        loa("no.one", R.id.otp);
        AppDriver.waitForToast("The Employee is inactive");
    }
}
