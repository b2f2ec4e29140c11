/*
 * Drives the app's launch gate and its resume lock under Robolectric: each test seeds a kept
 * session and a device lock state through LoginSteps, launches SplashScreenActivity or the
 * dashboard, then answers the confirm-credential request or the dialog the app shows and checks
 * which screen follows. Credential requests are taken from the shadow activity's queue of
 * for-result starts, and the re-lock test rewinds the app lock's record of when the app was left
 * by reflection instead of waiting. The session and the security-popup preference persist within a
 * test, so a later launch in the same test sees what an earlier one left behind.
 */
package com.pelbeza.onesutherland.login;

import static com.pelbeza.onesutherland.login.LoginSteps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.activities.LoginActivity;
import com.pelbeza.onesutherland.activities.SplashScreenActivity;
import com.pelbeza.onesutherland.application.MyApplication;
import com.pelbeza.onesutherland.utils.SessionManager;
import com.pelbeza.onesutherland.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

/** The launch gate (SplashScreenActivity) and the re-lock after time away (DefaultApplock). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * setup() runs create, start and resume, so the launch checks run at once; only delayed work
     * waits for the main looper to be idled.
     */
    private static SplashScreenActivity launch() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** The confirm-credential screen that the activity asked for, or null. */
    private static ShadowActivity.IntentForResult credentialAsked(Activity activity) {
        // Taking a request removes it from the shadow's queue, so a second call sees only a newer
        // one. Any other for-result start, such as the security settings screen, yields null, so
        // it is never mistaken for a credential check.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        return asked != null && KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL.equals(asked.intent.getAction()) ? asked : null;
    }

    @Test
    public void newInstallShowsSignInAfterTwoSeconds() {
        SplashScreenActivity splash = launch();
        // Idling 1.9 seconds leaves the two-second delay unexpired, so no screen may have started
        // yet; follow then waits for the sign-in screen once it does start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(AppDriver.nextStarted());
        AppDriver.follow(LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInUserPassesTheCredentialCheckToTheDashboard() {
        LoginSteps.keptSession("existing_employee", "asha.rao@company.example");
        LoginSteps.secureLock(true);
        SplashScreenActivity splash = launch();
        ShadowActivity.IntentForResult asked = credentialAsked(splash);
        // The credential screen must carry the app's unlock string as its title; feeding RESULT_OK
        // back through the shadow passes the gate.
        assertEquals(app().getString(R.string.unlock), asked.intent.getCharSequenceExtra(KeyguardManager.EXTRA_TITLE));
        shadowOf(splash).receiveResult(asked.intent, Activity.RESULT_OK, null);
        AppDriver.follow(DashboardActivity.class);

        // A cancelled check closes the app.
        SplashScreenActivity again = launch();
        // The session from the first launch is still kept, so this launch asks again; a cancelled
        // result toasts unlock_failed and finishes the splash.
        shadowOf(again).receiveResult(credentialAsked(again).intent, Activity.RESULT_CANCELED, null);
        assertEquals(app().getString(R.string.unlock_failed), AppDriver.lastToast());
        assertTrue(again.isFinishing());
    }

    /** Without a secure lock the app offers to set one; Later asks again next time, Don't ask again does not. */
    @Test
    public void noSecureLockOffersDeviceSecurityUntilToldNotToAsk() {
        LoginSteps.keptSession("existing_employee", "asha.rao@company.example");
        LoginSteps.secureLock(false);
        launch();
        AlertDialog offer = LoginSteps.dialogWith("Do you want to enable device security?");
        assertEquals("Enable", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button is Later: the dashboard still opens, and the offer stays switched on
        // for the next launch.
        AppDriver.press(offer, DialogInterface.BUTTON_NEGATIVE);
        AppDriver.follow(DashboardActivity.class);

        SplashScreenActivity enabling = launch();
        // Passing the earlier dialog as the older one skips it, so only the new offer of this
        // launch is found.
        AppDriver.press(LoginSteps.dialogWith("device security", offer), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(enabling).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, settings.intent.getAction());
        // The lock is made secure before the result comes back, so the app's check on return sees
        // a secure device and toasts device_is_secure even though the result code is
        // RESULT_CANCELED.
        LoginSteps.secureLock(true);
        shadowOf(enabling).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app().getString(R.string.device_is_secure), AppDriver.lastToast());
        AppDriver.follow(DashboardActivity.class);

        LoginSteps.secureLock(false);
        Dialog before = ShadowDialog.getLatestDialog();
        launch();
        // The neutral button is Don't ask again; it must clear the stored security-popup flag.
        AppDriver.press(LoginSteps.dialogWith("device security", before), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(Utility.getSecurityPopup(app()));
        AppDriver.follow(DashboardActivity.class);

        // Counting the offers before and after one more launch proves that the opt-out holds even
        // though the device is still unsecured.
        long offers = offersShown();
        launch();
        AppDriver.follow(DashboardActivity.class);
        assertEquals(offers, offersShown());
    }

    /**
     * Counts every dialog shown in this test whose platform message view contains "device
     * security"; dialogs without that view or with other text are skipped.
     */
    private static long offersShown() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(android.R.id.message) instanceof TextView
                        && ((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("device security")).count();
    }

    /** A kept session that lacks an identifier its employee type needs is dropped at launch. */
    @Test
    public void launchDropsASessionMissingItsIdentifiers() {
        LoginSteps.secureLock(true);
        // An existing employee with an empty e-mail lacks a required identifier, so the launch
        // skips the credential check, logs out and shows sign-in.
        LoginSteps.keptSession("existing_employee", "");
        SplashScreenActivity splash = launch();
        assertNull(credentialAsked(splash));
        AppDriver.follow(LoginActivity.class);
        assertFalse(new SessionManager(app()).isLoggedIn());

        // An LOA employee has no company e-mail and keeps the session.
        LoginSteps.keptSession("loa_employee", "");
        // The same empty e-mail with the LOA type keeps the session, so the credential check is
        // asked for.
        assertTrue(credentialAsked(launch()) != null);
    }

    /** After two minutes away the resumed screen asks for the device credential again, until it is given. */
    @Test
    public void twoMinutesAwayRunsTheCredentialCheckAgain() throws Exception {
        LoginSteps.keptSession("existing_employee", "asha.rao@company.example");
        LoginSteps.secureLock(true);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(app(), DashboardActivity.class)).setup();
        DashboardActivity dashboard = controller.get();
        // Pausing and resuming right away is within the two-minute limit, so no check is asked
        // for.
        controller.pause().resume();
        assertNull(credentialAsked(dashboard));

        controller.pause();
        // 121 seconds is one second over the two minutes.
        awayFor(Duration.ofSeconds(121));
        controller.resume();
        ShadowActivity.IntentForResult asked = credentialAsked(dashboard);
        assertEquals(221, asked.requestCode);
        shadowOf(dashboard).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        // A cancelled check toasts unlock_failed and queues a new request at once, which the next
        // credentialAsked picks up; only RESULT_OK stops the asking.
        assertEquals(app().getString(R.string.unlock_failed), AppDriver.lastToast());
        asked = credentialAsked(dashboard);
        shadowOf(dashboard).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertNull(credentialAsked(dashboard));
    }

    /** Moves the app lock's record of when the app was left back by the given time. */
    private static void awayFor(Duration away) throws Exception {
        // Reaches the private appLock field of MyApplication and the mLostFocusDate kept inside
        // it, then rewinds that date; for 121 seconds it subtracts 121000 ms. It relies on a
        // preceding pause having recorded the date.
        Field lockField = MyApplication.class.getDeclaredField("appLock");
        lockField.setAccessible(true);
        Object lock = lockField.get(app());
        Field left = lock.getClass().getDeclaredField("mLostFocusDate");
        left.setAccessible(true);
        left.set(lock, new Date(((Date) left.get(lock)).getTime() - away.toMillis()));
    }
}
