/*
 * Robolectric tests of the vaccination centre search (CovidCenterMainActivity) and the centre list
 * it opens (CovidCenterActivity). openSearch waits until the state spinner holds four entries.
 * Choosing a state loads its districts, waited for by the district spinner's count, before a
 * district can be chosen. Go and the pincode search either open the list, taken with follow, or
 * start nothing and show "There is no centers". In the list, clicking a centre's row shows its
 * sessions, and the fee and vaccine spinners filter which centres and sessions are shown.
 */
package com.pelbeza.onesutherland.health;

import static com.pelbeza.onesutherland.AppDriver.follow;
import static com.pelbeza.onesutherland.AppDriver.lastToast;
import static com.pelbeza.onesutherland.AppDriver.nextStarted;
import static com.pelbeza.onesutherland.AppDriver.select;
import static com.pelbeza.onesutherland.AppDriver.visibleText;
import static com.pelbeza.onesutherland.AppDriver.waitForText;
import static com.pelbeza.onesutherland.AppDriver.waitUntil;
import static com.pelbeza.onesutherland.health.HealthSteps.open;
import static com.pelbeza.onesutherland.health.HealthSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.CovidCenterActivity;
import com.pelbeza.onesutherland.activities.CovidCenterMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Vaccination centres: states, districts, the search by district and date or by pincode against the
 * backend replacement's week of sessions, and the fee and vaccine filters of the list. The screen
 * is tall enough to show every centre of a district at once.
 */
@Config(qualifiers = "w360dp-h1280dp")
@RunWith(RobolectricTestRunner.class)
public class VaccinationCentresTest {

    @Test
    public void searchByDistrictAndDateListsCentresWithCapacity() {
        CovidCenterMainActivity search = openSearch();
        select(spinner(search, R.id.state_spinner), "Tamil Nadu");
        // A count of three marks the state's districts as loaded.
        waitUntil("the districts", () -> spinner(search, R.id.district_spinner).getCount() == 3);
        select(spinner(search, R.id.district_spinner), "Chennai");

        Calendar day = Calendar.getInstance();
        // A day three days ahead differs from today's default, so the test can tell the picked
        // date was the one sent.
        day.add(Calendar.DAY_OF_MONTH, 3);
        search.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, which is what Calendar.MONTH returns.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the picked date", () -> !picker.isShowing());
        // The field must show the picked day as day-month-year with two-digit day and month, so
        // the 7th is written "07".
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
        assertEquals(date, ((EditText) search.findViewById(R.id.date)).getText().toString());

        search.findViewById(R.id.goBtn).performClick();
        CovidCenterActivity list = follow(CovidCenterActivity.class);
        waitForText(list, "Greams Road Hospital");
        String shown = visibleText(list.getWindow().getDecorView());
        // A free centre's lines come in this order: name, address, block, pincode, "Free", then
        // the opening hours.
        assertTrue(shown, shown.contains("Ambattur UPHC\n12 main road, ambattur\nAmbattur\n600053\nFree\n09:00:00 - 17:00:00"));
        // A paid centre shows two rupee amounts joined by a slash.
        assertTrue(shown, shown.contains("\u20B9780/\u20B91410"));
        // A centre whose sessions have no capacity left is not listed.
        assertFalse("no capacity, not listed", shown.contains("Anna Nagar PHC"));

        row(list, "Greams Road Hospital").performClick();
        waitForText(list, "10:00AM-02:00PM");
        shown = visibleText(list.getWindow().getDecorView());
        // The first session line must carry the picked date, so sessions start from that day and
        // not from today.
        assertTrue("sessions from the chosen date: " + shown, shown.contains(date + "\nCOVAXIN\n18\n80\n40\n40\n"));
    }

    /** A vaccine filter shows only that vaccine's sessions, and "All" shows every session again. */
    @Test
    public void filtersByFeeAndVaccineKeepTheCentresWhole() {
        CovidCenterActivity list = chennaiCentres();
        select(spinner(list, R.id.vaccineSpinner), "COVISHIELD");
        row(list, "Greams Road Hospital").performClick();
        // With the COVISHIELD filter, the opened centre shows only that vaccine's 10AM-06PM
        // session.
        waitForText(list, "10:00AM-06:00PM");
        assertFalse(visibleText(list.getWindow().getDecorView()).contains("COVAXIN"));

        select(spinner(list, R.id.amountSpinner), "Paid");
        String shown = visibleText(list.getWindow().getDecorView());
        // The "Paid" fee filter drops the free centre but keeps the paid one.
        assertFalse(shown, shown.contains("Ambattur UPHC"));
        assertTrue(shown, shown.contains("Greams Road Hospital"));

        select(spinner(list, R.id.amountSpinner), "All");
        row(list, "Greams Road Hospital").performClick();
        waitForText(list, "10:00AM-02:00PM");
        shown = visibleText(list.getWindow().getDecorView());
        // The vaccine spinner is not touched again, yet after the fee filter goes back to "All"
        // both vaccines' sessions are shown.
        assertTrue("every session is back: " + shown, shown.contains("COVAXIN") && shown.contains("COVISHIELD"));
        assertTrue(shown, shown.contains("Ambattur UPHC"));
    }

    @Test
    public void searchByPincode() {
        CovidCenterMainActivity search = openSearch();
        ((EditText) search.findViewById(R.id.pincode_et)).setText("682030");
        // without a picked date today is sent, in ASCII digits also where the device writes Arabic ones
        Locale device = Locale.getDefault();
        // The Arabic locale is set only for the click and restored in finally, so later code and
        // tests keep the device locale.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            search.findViewById(R.id.pincodeSearch).performClick();
        } finally {
            Locale.setDefault(device);
        }
        CovidCenterActivity list = follow(CovidCenterActivity.class);
        waitForText(list, "Kakkanad Medical Centre");
        String shown = visibleText(list.getWindow().getDecorView());
        // A single rupee amount is shown here, and the pincode follows the block on the next line.
        assertTrue(shown, shown.contains("\u20B91145") && shown.contains("Vazhakulam\n682030"));

        // every session of that pincode has no capacity left
        ((EditText) search.findViewById(R.id.pincode_et)).setText("600040");
        // The same search screen is used again after the list opened, and the old toasts are
        // cleared first.
        ShadowToast.reset();
        search.findViewById(R.id.pincodeSearch).performClick();
        waitUntil("the answer", () -> !lastToast().isEmpty());
        assertEquals("There is no centers", lastToast());
        // When no session has capacity, no list activity is started.
        assertNull(nextStarted());
    }

    @Test
    public void districtsWithoutCentresSayThereAreNone() {
        CovidCenterMainActivity search = openSearch();
        select(spinner(search, R.id.state_spinner), "Karnataka");
        // Karnataka has two district entries.
        waitUntil("the districts", () -> spinner(search, R.id.district_spinner).getCount() == 2);
        select(spinner(search, R.id.district_spinner), "BBMP");
        search.findViewById(R.id.goBtn).performClick();
        waitUntil("the answer", () -> !lastToast().isEmpty());
        assertEquals("There is no centers", lastToast());

        // Coimbatore has a centre, but none of its sessions has capacity: the list opens empty
        select(spinner(search, R.id.state_spinner), "Tamil Nadu");
        waitUntil("the districts", () -> spinner(search, R.id.district_spinner).getCount() == 3);
        select(spinner(search, R.id.district_spinner), "Coimbatore");
        search.findViewById(R.id.goBtn).performClick();
        CovidCenterActivity list = follow(CovidCenterActivity.class);
        // Here the list screen itself opens and shows the message inside, instead of a toast.
        waitForText(list, "There is no centers");
    }

    @Test
    public void searchesNeedAStateADistrictAndASixDigitPincode() {
        CovidCenterMainActivity search = openSearch();
        search.findViewById(R.id.goBtn).performClick();
        // The checks run in order: state first, then district.
        assertEquals("Select State", lastToast());
        select(spinner(search, R.id.state_spinner), "Kerala");
        search.findViewById(R.id.goBtn).performClick();
        assertEquals("Select District", lastToast());

        search.findViewById(R.id.pincodeSearch).performClick();
        assertEquals("Enter pincode", lastToast());
        ((EditText) search.findViewById(R.id.pincode_et)).setText("60004");
        search.findViewById(R.id.pincodeSearch).performClick();
        // Five digits are refused, and none of these failed searches starts an activity.
        assertEquals("Enter valid pincode", lastToast());
        assertNull(nextStarted());
    }

    private static CovidCenterMainActivity openSearch() {
        CovidCenterMainActivity search = open("asha.rao", "Asha@2021", "covid_center", CovidCenterMainActivity.class);
        // Four state entries mark the states as loaded.
        waitUntil("the states", () -> spinner(search, R.id.state_spinner).getCount() == 4);
        return search;
    }

    /** The list of Chennai's centres for today. */
    private static CovidCenterActivity chennaiCentres() {
        CovidCenterMainActivity search = openSearch();
        select(spinner(search, R.id.state_spinner), "Tamil Nadu");
        waitUntil("the districts", () -> spinner(search, R.id.district_spinner).getCount() == 3);
        select(spinner(search, R.id.district_spinner), "Chennai");
        search.findViewById(R.id.goBtn).performClick();
        CovidCenterActivity list = follow(CovidCenterActivity.class);
        // Waiting for a known centre makes sure the list has loaded before filters are used.
        waitForText(list, "Greams Road Hospital");
        return list;
    }

    private static Spinner spinner(android.app.Activity screen, int id) {
        // findViewById is generic, so the return type makes it give a Spinner without a cast.
        return screen.findViewById(id);
    }
}
