/*
 * Robolectric tests of the two SOS screens, SOSActivity and SHAActivity. Before each test,
 * location permission is granted and a GPS fix is placed, which the screens must show to five
 * decimals. The main looper is paused and advanced in whole seconds through idle, which drives the
 * countdown. A long press starts the countdown, its container is visible after one second, and
 * after eleven seconds the request has gone and its answer arrives as a toast or an error dialog.
 * dialog polls Robolectric's shown dialogs. dispatchers counts Volley network threads, so a test
 * can check that Reload does not start a new request queue.
 */
package com.pelbeza.onesutherland.health;

import static com.pelbeza.onesutherland.AppDriver.find;
import static com.pelbeza.onesutherland.AppDriver.lastToast;
import static com.pelbeza.onesutherland.AppDriver.visibleText;
import static com.pelbeza.onesutherland.AppDriver.waitForText;
import static com.pelbeza.onesutherland.AppDriver.waitUntil;
import static com.pelbeza.onesutherland.health.HealthSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkDispatcher;
import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.activities.SHAActivity;
import com.pelbeza.onesutherland.activities.SOSActivity;
import com.pelbeza.onesutherland.utils.SessionManager;
import com.pelbeza.onesutherland.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The two SOS screens: the emergency contact, the location, the ten-second countdown that can be
 * cancelled, and the calls the countdown ends in, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SosTest {

    /** The device knows where it is and may say so. */
    @Before
    public void placeDevice() {
        // Both the fine and coarse permissions are granted, so the screens' location checks pass
        // whichever one they test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.0827);
        here.setLongitude(80.2707);
        // The fix is given the current time rather than zero.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider must be enabled and hold this last known fix; 13.0827 is expected on screen
        // as "13.08270".
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void sosIsSentWhenTheCountdownEnds() {
        SOSActivity sos = open("asha.rao", "Asha@2021", "sos", SOSActivity.class);
        // The emergency contact dialog is shown when SOSActivity opens, and dialog waits until it
        // is showing.
        AlertDialog contact = dialog("Emergency Contact");
        find(contact.getWindow().getDecorView(), EditText.class).setText("9840012345");
        contact.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The saved contact is read only after the dialog has closed.
        waitUntil("the contact saved", () -> !contact.isShowing());
        assertEquals("9840012345", Utility.getEmergencyContact(sos));
        waitForText(sos, "13.08270, 80.27070");
        // The long press comes only after the mobile number has been stored.
        waitUntil("the mobile number", () -> !Utility.getPhoneNumber(sos).isEmpty());

        ((EditText) sos.findViewById(R.id.description)).setText("Smoke in the pantry");
        ((CheckBox) sos.findViewById(R.id.covidConfirmation)).setChecked(true);
        sos.findViewById(R.id.sosBtn).performLongClick();
        // One second into the countdown, the second container must be visible.
        idle(1);
        assertEquals(View.VISIBLE, sos.findViewById(R.id.secondContainer).getVisibility());
        // Ten more seconds make eleven, past the ten-second countdown, so the request must have
        // been sent.
        idle(10);
        waitUntil("the answer", () -> !lastToast().isEmpty());
        assertEquals("SOS submitted successfully", lastToast());
        // After a successful answer the description is emptied and the checkbox cleared.
        assertEquals("", ((EditText) sos.findViewById(R.id.description)).getText().toString());
        assertFalse(((CheckBox) sos.findViewById(R.id.covidConfirmation)).isChecked());
    }

    /** The countdown can be cancelled; an SOS without an emergency contact is refused. */
    @Test
    public void countdownCancelsAndSosNeedsAnEmergencyContact() {
        SOSActivity sos = open("kerry.brown", "Kerry@2021", "sos", SOSActivity.class);
        AlertDialog contact = dialog("Emergency Contact");
        // Cancelling leaves no emergency contact, which makes the SOS later in this test fail.
        contact.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the dialog closed", () -> !contact.isShowing());
        waitUntil("the mobile number", () -> !Utility.getPhoneNumber(sos).isEmpty());

        sos.findViewById(R.id.sosBtn).performLongClick();
        idle(4);
        // Four seconds in, a tap on the image cancels the countdown and hides its container.
        sos.findViewById(R.id.sosImageView).performClick();
        assertEquals("Cancelled", lastToast());
        assertEquals(View.GONE, sos.findViewById(R.id.secondContainer).getVisibility());
        idle(10);
        // After ten more seconds (fourteen in all) the toast is still "Cancelled", so the
        // cancelled countdown sent nothing.
        assertEquals("Cancelled", lastToast());

        // Clearing the toasts makes the wait below stop on the new answer and not on the old
        // "Cancelled".
        ShadowToast.reset();
        sos.findViewById(R.id.sosBtn).performLongClick();
        idle(11);
        waitUntil("the answer", () -> !lastToast().isEmpty());
        // Without an emergency contact, the countdown ends in a refusal.
        assertEquals("SOS not submitted", lastToast());
    }

    @Test
    public void healthAssistSosSendsTheEmployeeAndFacilityLocation() {
        SHAActivity sha = open("asha.rao", "Asha@2021", "health_&_safety", SHAActivity.class);
        String shown = visibleText(sha.getWindow().getDecorView());
        // Employee details appear as "label : value" lines in this order.
        assertTrue(shown, shown.contains("Employee Name : Asha Rao\nEmployee ID : 100234\nEmail ID : asha.rao@company.example"));
        waitUntil("the location id", () -> Utility.getSOSLocationID(sha).equals("12"));
        // The number is stored with "+91 " in front, but the answer below quotes it without that
        // prefix.
        assertEquals("+91 9876543210", Utility.getPhoneNumber(sha));
        waitForText(sha, "13.08270, 80.27070");

        ((EditText) sha.findViewById(R.id.description)).setText("Feeling dizzy & faint");
        String answer = countDown(sha);
        // SHA- is followed by exactly four digits; the description is passed through unchanged,
        // "&" included.
        assertTrue(answer, answer.matches("SOS SHA-\\d{4} raised for Asha Rao at location 12: \"Feeling dizzy & faint\"\\. We will call you on 9876543210\\."));
        assertEquals("", ((EditText) sha.findViewById(R.id.description)).getText().toString());
    }

    /** Only a leading 91 is the country prefix: a Philippine number keeps its 91; the name arrives whole. */
    @Test
    public void healthAssistSosKeepsTheDigitsAfterTheCountryCode() {
        DashboardActivity home = AppDriver.signIn("miguel.santos", "Miguel@2021");
        // The name is replaced before the screen opens, so the accented name is the one sent and
        // must come back unchanged.
        Utility.setEmpName(home, "Miguel Peña");
        SHAActivity sha = AppDriver.openTile(home, "health_&_safety", SHAActivity.class);
        waitUntil("the mobile number", () -> !Utility.getPhoneNumber(sha).isEmpty());
        String answer = countDown(sha);
        // The number begins with 63, so the "91" inside it stays; with no location id, no "at
        // location" part appears.
        assertTrue(answer, answer.endsWith("raised for Miguel Peña. We will call you on 639171234567."));
        assertEquals("", Utility.getSOSLocationID(sha));
    }

    /**
     * A facility without an SOS location is refused by the server, also after another employee's
     * sign-out; the error offers Reload, which sends again.
     */
    @Test
    public void healthAssistSosErrorOffersReload() {
        SHAActivity before = open("asha.rao", "Asha@2021", "health_&_safety", SHAActivity.class);
        waitUntil("the location id", () -> Utility.getSOSLocationID(before).equals("12"));
        // The first employee's sign-out must not leave location id 12 behind for the next
        // employee.
        new SessionManager(before).logoutUser();
        SHAActivity sha = open("priya.nair", "Priya@2021", "health_&_safety", SHAActivity.class);
        waitUntil("the mobile number", () -> !Utility.getPhoneNumber(sha).isEmpty());
        sha.findViewById(R.id.sosBtn).performLongClick();
        idle(11);
        AlertDialog error = dialog("Oops!");
        // The threads are counted while the first error is showing, to compare with the count
        // after Reload.
        long dispatchers = dispatchers();
        assertTrue(visibleText(error.getWindow().getDecorView()).contains("The server could not be found"));
        assertEquals("Reload", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the dialog closed", () -> !error.isShowing());
        // After Reload a different error dialog instance must appear, which shows the request was
        // sent and failed again.
        assertNotSame("the request is sent again", error, dialog("Oops!"));
        assertFalse(sha.isFinishing());
        // An equal count means no new request queue was started, since each queue starts its own
        // dispatcher threads.
        assertEquals("Reload starts no new request queue", dispatchers, dispatchers());
    }

    /** The Volley network threads running now. */
    private static long dispatchers() {
        // Every live thread is scanned, and only Volley NetworkDispatcher threads are counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Long-presses SOS, lets the countdown run out and returns the answer the screen shows. */
    private static String countDown(Activity screen) {
        // Clearing the toasts first keeps lastToast empty until this countdown's answer arrives.
        ShadowToast.reset();
        screen.findViewById(R.id.sosBtn).performLongClick();
        // Eleven seconds outlast the ten-second countdown.
        idle(11);
        waitUntil("the answer", () -> !lastToast().isEmpty());
        return lastToast();
    }

    private static void idle(int seconds) {
        // The paused main looper's clock is moved forward, and every task that falls due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The latest shown dialog with that title; waits for it. */
    private static AlertDialog dialog(String title) {
        // A one-element array lets the lambda pass the dialog out, since a lambda cannot assign a
        // local variable.
        AlertDialog[] found = new AlertDialog[1];
        waitUntil("the dialog " + title, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Matching is by the dialog's visible text starting with the title; later matches
                // overwrite earlier ones, so the last in the shown list wins.
                if (d instanceof AlertDialog && d.isShowing() && visibleText(d.getWindow().getDecorView()).startsWith(title)) {
                    found[0] = (AlertDialog) d;
                }
            }
            // Returning false makes waitUntil try again until such a dialog is showing.
            return found[0] != null;
        });
        return found[0];
    }
}
