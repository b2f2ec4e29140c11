/*
 * Tests the rent receipt screen. open() waits for its table to hold twelve month rows, cell()
 * reads one column of a row as an EditText, and fillAll() types the first month and ticks each
 * "same" box so every later month receives the copy. One test checks the month labels, the copy
 * and that the save is kept. The other walks through the landlord PAN rule, the empty-field check
 * and a PAN that only the server refuses.
 */
package com.pelbeza.onesutherland.incometax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** Rent receipts of the financial year's months (Priya). */
@RunWith(RobolectricTestRunner.class)
public class RentReceiptTest {
    /**
     * One "same" box per copied column, by position: entry 0 copies column 1, through to entry 4,
     * which copies column 5.
     */
    private static final int[] SAME = {R.id.rentPaidCheckbox, R.id.residentialCheckbox, R.id.landLordNameCheckbox,
            R.id.landLordAddressCheckbox, R.id.landloardPanCheckbox};

    private static RentReceiptActivity open(TaxDeclarationActivity declaration) {
        RentReceiptActivity rent = TaxDriver.openSection(declaration, R.id.rentReceipt, RentReceiptActivity.class);
        TableLayout table = rent.findViewById(R.id.scrollablePart1);
        AppDriver.waitUntil("the 12 months", () -> table.getChildCount() == 12);
        return rent;
    }

    /**
     * Column 0 of a row is the month label, so only columns 1 to 5 are EditTexts.
     */
    private static EditText cell(RentReceiptActivity rent, int row, int column) {
        return (EditText) ((TableRow) ((TableLayout) rent.findViewById(R.id.scrollablePart1)).getChildAt(row)).getChildAt(column);
    }

    /** Fills the first month and copies every column to the other months with the "same" boxes. */
    private static void fillAll(RentReceiptActivity rent, String... values) {
        for (int column = 1; column <= 5; column++) {
            // Unticking first turns the tick into a change, so the copy runs even when the box was
            // already ticked by an earlier call.
            cell(rent, 0, column).setText(values[column - 1]);
            ((CheckBox) rent.findViewById(SAME[column - 1])).setChecked(false);
            ((CheckBox) rent.findViewById(SAME[column - 1])).setChecked(true);
        }
    }

    /** The months of the financial year; the first month copied to all; saved and shown again. */
    @Test
    public void rentOfEveryMonthIsSaved() {
        TaxDeclarationActivity declaration = TaxDriver.openDeclared();
        RentReceiptActivity rent = open(declaration);
        LocalDate today = LocalDate.now();
        // The financial year starts in April: from April onward it is this calendar year's, and in
        // January to March it is the previous year's.
        int start = today.getMonthValue() >= 4 ? today.getYear() : today.getYear() - 1;
        TableRow first = (TableRow) ((TableLayout) rent.findViewById(R.id.scrollablePart1)).getChildAt(0);
        assertEquals("Apr-" + start, ((TextView) first.getChildAt(0)).getText().toString());
        fillAll(rent, "12000", "3 Marine Drive, Kochi", "R. Menon", "7 Beach Road, Kochi", "AAAPM1234C");
        assertEquals("R. Menon", cell(rent, 11, 3).getText().toString());
        rent.findViewById(R.id.saveBtn).performClick();
        AppDriver.waitUntil("the save", rent::isFinishing);
        // 12 months × 12000 = 144000.
        assertEquals("Rent receipts saved: 12 months, total rent Rs.144000", AppDriver.lastToast());

        rent = open(declaration);
        // Rows 11 and 6 come back with the values that were copied from the first month.
        assertEquals("12000", cell(rent, 11, 1).getText().toString());
        assertEquals("AAAPM1234C", cell(rent, 6, 5).getText().toString());
    }

    /** The landlord PAN above Rs.8333, an empty field, and a PAN that the server refuses. */
    @Test
    public void fieldsAndLandlordPanAreChecked() {
        RentReceiptActivity rent = open(TaxDriver.openDeclared());
        fillAll(rent, "9000", "3 Marine Drive, Kochi", "R. Menon", "7 Beach Road, Kochi", "");
        rent.findViewById(R.id.saveBtn).performClick();
        // 9000 is above 8333, so the empty PAN is refused before anything is sent.
        assertEquals("LandLord PAN is mandatory if rent amount is greater than Rs.8333", AppDriver.lastToast());
        cell(rent, 0, 5).setText("AAAPM1234");
        rent.findViewById(R.id.saveBtn).performClick();
        // A nine-character PAN fails the format check.
        assertEquals("Please enter valid LandLord PAN no", AppDriver.lastToast());
        // At 8000 the PAN is not checked on the screen, so the invalid one gets past the local
        // checks.
        fillAll(rent, "8000", "3 Marine Drive, Kochi", "R. Menon", "7 Beach Road, Kochi", "AAAPM1234");
        // A single space counts as an empty field.
        cell(rent, 5, 3).setText(" ");
        rent.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please fill all fields", AppDriver.lastToast());
        cell(rent, 5, 3).setText("R. Menon");
        rent.findViewById(R.id.saveBtn).performClick();
        // Only the server refuses the PAN here, and its message names the month, starting with
        // April.
        assertTrue(TaxDriver.text(AppDriver.dialogWith("Failure!!!")).contains("Please enter valid LandLord PAN no for Apr-"));
    }
}
