/*
 * Drives the employee self-service screen and its three edit dialogs for the address, the phone
 * and the personal e-mail. openEss waits until the address summary contains a given state or
 * county text, which both waits for the load and checks which saved address came back. text()
 * reads a TextView from either the screen or a dialog, since ids such as emailAddress and
 * phoneNumber occur in both. update() presses the positive button and settles, so toasts and the
 * summary are read only after the request ends. The tests cover saving and rereading, the country
 * switch's labels and states, and checks that keep a dialog open.
 */
package com.pelbeza.onesutherland.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.ESSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Employee self-service: the address, phone and personal e-mail, their edit dialogs and checks. */
@RunWith(RobolectricTestRunner.class)
public class SelfServiceTest {

    /** Opens the screen of the employee and waits for the summary to show the state. */
    private static ESSActivity openEss(String ntId, String state) {
        ESSActivity ess = HrDriver.open(ntId, "ess_new", ESSActivity.class);
        // The summary fills after a request; polling for the state text also confirms which saved
        // address was loaded.
        AppDriver.waitUntil("the summary", () -> text(ess, R.id.address).contains(state));
        return ess;
    }

    private static String text(Object parent, int id) {
        // Only the screen and an AlertDialog are handled; any other parent fails the AlertDialog
        // cast.
        TextView view = parent instanceof ESSActivity ? ((ESSActivity) parent).findViewById(id) : ((AlertDialog) parent).findViewById(id);
        return view.getText().toString();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void update(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle waits until no progress dialog shows, so the toast and summary checked next
        // reflect the server's answer.
        HrDriver.settle();
    }

    /** Each edit is stored by the server and shows in the summary, also when the screen is opened again. */
    @Test
    public void editsAreStoredAndShown() {
        ESSActivity ess = openEss("priya.nair", "Kerala");
        // The summary puts each address part on its own line: street, city, state, country code
        // and postal code.
        assertEquals("3 Marine Drive\nKochi\nKerala\nIND\n682031", text(ess, R.id.address));
        assertEquals("+91 9012345678", text(ess, R.id.phoneNumber));

        AlertDialog email = HrDriver.dialogOf(ess.findViewById(R.id.emailEditConfirm));
        assertEquals("priya.nair@mail.example", text(email, R.id.emailAddress));
        type(email, R.id.emailAddress, "priya.home@mail.example");
        update(email);
        assertEquals("Email address updated successfully", AppDriver.lastToast());
        assertEquals("priya.home@mail.example", text(ess, R.id.emailAddress));

        AlertDialog phone = HrDriver.dialogOf(ess.findViewById(R.id.phoneEditConfirm));
        // The number is typed with a space. The summary shows it as typed after "+91 ", while a
        // fresh load shows it without the space: "90000 12345" comes back as "9000012345".
        type(phone, R.id.phoneNumber, "90000 12345");
        update(phone);
        assertEquals("+91 90000 12345", text(ess, R.id.phoneNumber));

        AlertDialog address = HrDriver.dialogOf(ess.findViewById(R.id.addressEdit));
        // The address dialog loads its countries and states, so it settles before a state is
        // picked.
        HrDriver.settle();
        // Only the state and the city change; the street, IND and 682031 keep their saved values.
        HrDriver.select(address.findViewById(R.id.state), "Tamil Nadu");
        type(address, R.id.city, "Chennai");
        update(address);
        assertEquals("Address updated successfully", AppDriver.lastToast());
        assertEquals("3 Marine Drive\nChennai\nTamil Nadu\nIND\n682031", text(ess, R.id.address));

        // A fresh screen shows all three edits were stored: the new state, the phone without its
        // space, and the new e-mail.
        ESSActivity again = openEss("priya.nair", "Tamil Nadu");
        assertEquals("+91 9000012345", text(again, R.id.phoneNumber));
        assertEquals("priya.home@mail.example", text(again, R.id.emailAddress));
    }

    /** Picking a country loads its labels and states; Cancel keeps the saved country. */
    @Test
    public void pickedCountryLoadsItsLabelsAndCancelKeepsTheSavedOne() {
        ESSActivity ess = openEss("asha.rao", "Tamil Nadu");
        AlertDialog address = HrDriver.dialogOf(ess.findViewById(R.id.addressEdit));
        HrDriver.settle();
        // Switching to the Philippines relabels the third address line and the state field, and
        // reloads the state list.
        HrDriver.select(address.findViewById(R.id.country), "Philippines");
        assertEquals("Barangay", text(address, R.id.address3LB));
        assertEquals("Region", text(address, R.id.stateLB));
        Spinner states = address.findViewById(R.id.state);
        // Position 0 is the "Select" entry; the country's regions follow it.
        assertEquals("Select", states.getItemAtPosition(0));
        assertEquals("Metro Manila", states.getItemAtPosition(2));
        // Cancel discards the switch, so reopening shows the saved India and Tamil Nadu again.
        address.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        AlertDialog reopened = HrDriver.dialogOf(ess.findViewById(R.id.addressEdit));
        HrDriver.settle();
        assertEquals("India", ((Spinner) reopened.findViewById(R.id.country)).getSelectedItem());
        assertEquals("Tamil Nadu", ((Spinner) reopened.findViewById(R.id.state)).getSelectedItem());
    }

    /** A country picked in the open dialog shows or hides the state spinner by its own label. */
    @Test
    public void addressMovesBetweenCountriesWithAndWithoutStates() {
        ESSActivity ess = openEss("kerry.brown", "Kingston");
        AlertDialog toIndia = HrDriver.dialogOf(ess.findViewById(R.id.addressEdit));
        HrDriver.settle();
        // This Jamaica address has no state spinner showing, since the dialog opens on its saved
        // country.
        assertEquals(View.GONE, toIndia.findViewById(R.id.state).getVisibility());
        // Picking India shows the state spinner so Kerala can be chosen; the city and the postal
        // code JMAKN10 are left alone.
        HrDriver.select(toIndia.findViewById(R.id.country), "India");
        HrDriver.select(toIndia.findViewById(R.id.state), "Kerala");
        update(toIndia);
        assertEquals("8 Hope Road\nKingston\nKerala\nIND\nJMAKN10", text(ess, R.id.address));

        AlertDialog toJamaica = HrDriver.dialogOf(ess.findViewById(R.id.addressEdit));
        HrDriver.settle();
        // Back in Jamaica the spinner hides again, and the county field fills the region line: "St
        // Andrew" replaces Kerala and the country code becomes JAM.
        HrDriver.select(toJamaica.findViewById(R.id.country), "Jamaica");
        assertEquals(View.GONE, toJamaica.findViewById(R.id.state).getVisibility());
        type(toJamaica, R.id.county, "St Andrew");
        update(toJamaica);
        assertEquals("Address updated successfully", AppDriver.lastToast());
        assertEquals("8 Hope Road\nKingston\nSt Andrew\nJAM\nJMAKN10", text(ess, R.id.address));
    }

    /** The dialogs' checks stop at the first wrong field; a refused update leaves its dialog open. */
    @Test
    public void dialogsCheckTheirFields() {
        ESSActivity ess = openEss("asha.rao", "Tamil Nadu");
        AlertDialog email = HrDriver.dialogOf(ess.findViewById(R.id.emailEditConfirm));
        // The e-mail field is checked twice, first for emptiness and then for format, and each
        // refusal shows as an error on the field.
        type(email, R.id.emailAddress, "");
        update(email);
        assertEquals("Enter personal email address", ((EditText) email.findViewById(R.id.emailAddress)).getError());
        type(email, R.id.emailAddress, "asha@home");
        update(email);
        assertEquals("Enter valid personal email address", ((EditText) email.findViewById(R.id.emailAddress)).getError());
        email.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        AlertDialog phone = HrDriver.dialogOf(ess.findViewById(R.id.phoneEditConfirm));
        // The phone checks run in order: country code, then number, each as a field error; a
        // number the server refuses, such as "123", gives a toast instead and the dialog stays
        // open.
        type(phone, R.id.countryCode, "");
        update(phone);
        assertEquals("Enter country code", ((EditText) phone.findViewById(R.id.countryCode)).getError());
        type(phone, R.id.countryCode, "+91");
        type(phone, R.id.phoneNumber, "");
        update(phone);
        assertEquals("Enter phone number", ((EditText) phone.findViewById(R.id.phoneNumber)).getError());
        type(phone, R.id.phoneNumber, "123");
        update(phone);
        assertEquals("Invalid phone number", AppDriver.lastToast());
        assertTrue(phone.isShowing());
        phone.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        AlertDialog address = HrDriver.dialogOf(ess.findViewById(R.id.addressEdit));
        HrDriver.settle();
        // The street line is checked before the city, and both refusals show as field errors.
        type(address, R.id.address1, "");
        update(address);
        assertEquals("Enter address1", ((EditText) address.findViewById(R.id.address1)).getError());
        type(address, R.id.address1, "12 Lake View Road");
        type(address, R.id.city, "");
        update(address);
        assertEquals("Enter city", ((EditText) address.findViewById(R.id.city)).getError());
        type(address, R.id.city, "Chennai");
        // a country whose states lack the saved one asks for a state again
        HrDriver.select(address.findViewById(R.id.country), "Philippines");
        // The Philippine state list loads after the switch, so the spinner is read only once that
        // has settled.
        HrDriver.settle();
        assertEquals("Select", ((Spinner) address.findViewById(R.id.state)).getSelectedItem());
        HrDriver.select(address.findViewById(R.id.state), "Select");
        update(address);
        // A missing state is reported by toast, not as a field error, and the dialog stays open.
        assertEquals("Select state", AppDriver.lastToast());
        assertTrue(address.isShowing());
    }
}
