/*
 * Tests the loss-on-house-property screen. open() taps the section and waits for the fetched rows,
 * fill() types a row's six text fields from NAMES and its five amounts from AMOUNTS, and total()
 * reads the screen's summed total. The screen recalculates a row's derived fields as amounts are
 * typed, so the tests type in a fixed order and then read those fields back. The second test walks
 * the validation messages in the order the screen reports them.
 */
package com.pelbeza.onesutherland.incometax;

import static com.pelbeza.onesutherland.incometax.TaxDriver.field;
import static com.pelbeza.onesutherland.incometax.TaxDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loss on house property (Priya). */
@RunWith(RobolectricTestRunner.class)
public class LossOnPropertyTest {
    /**
     * The text fields of a row, in the order fill() receives their values.
     */
    private static final int[] NAMES = {R.id.tenantName, R.id.propertyAddress, R.id.lenderName, R.id.lenderAddress,
            R.id.loanAccountNumber, R.id.panNumber};
    /** Rental income, municipal tax, premium, housing-loan interest, interest during construction. */
    private static final int[] AMOUNTS = {R.id.renatlIncome, R.id.municipalTax, R.id.premiumPaid, R.id.interestPaid,
            R.id.constructionInterestPaid};

    /**
     * Each child is one property row.
     */
    private static LinearLayout rows(LossOnPropertyActivity loss) {
        return loss.findViewById(R.id.lossPropertyContainer);
    }

    private static LossOnPropertyActivity open(TaxDeclarationActivity declaration) {
        LossOnPropertyActivity loss = TaxDriver.openSection(declaration, R.id.lossPropertyHeader, LossOnPropertyActivity.class);
        AppDriver.waitUntil("the properties", () -> rows(loss).getChildCount() > 0);
        return loss;
    }

    private static void fill(View row, String[] names, String... amounts) {
        for (int i = 0; i < NAMES.length; i++) {
            type(row, NAMES[i], names[i]);
        }
        for (int i = 0; i < AMOUNTS.length; i++) {
            type(row, AMOUNTS[i], amounts[i]);
        }
    }

    /**
     * The label holds "Total", a newline, the rupee sign and then the amount.
     */
    private static String total(LossOnPropertyActivity loss) {
        return ((TextView) loss.findViewById(R.id.totalAmount)).getText().toString();
    }

    /**
     * Net rent, repairs, total and loss worked out as typed (municipal tax last); two
     * properties saved one after the other.
     */
    @Test
    public void propertiesAreWorkedOutAndSaved() {
        TaxDeclarationActivity declaration = TaxDriver.openDeclared();
        LossOnPropertyActivity loss = open(declaration);
        assertEquals("100952", ((TextView) loss.findViewById(R.id.employeeNo)).getText().toString());
        // Keeps only the first fetched row, so the row added below is saved as the second
        // property.
        while (rows(loss).getChildCount() > 1) {
            rows(loss).getChildAt(1).findViewById(R.id.closeBtn).performClick();
        }
        View first = rows(loss).getChildAt(0);
        fill(first, new String[]{"Priya Nair", "3 Marine Drive, Kochi", "State Bank", "MG Road, Kochi", "HL-4471", "AAACS1234B"},
                "10000", "0", "500", "20000", "0");
        // Municipal tax is typed after the rent, and the expected figures show that repairs stay
        // at 30% of the rent alone. Net rent is 10000 - 1200 = 8800, repairs are 3000, the total
        // is 3000 + 500 + 20000 + 0 = 23500, and the result is 8800 - 23500 = -14700.
        type(first, R.id.municipalTax, "1200");
        assertEquals("8800", field(first, R.id.netRentalAmount));
        assertEquals("3000", field(first, R.id.rentRepair));
        assertEquals("23500", field(first, R.id.total));
        assertEquals("-14700", field(first, R.id.a_b));
        loss.findViewById(R.id.addMore).performClick();
        fill(rows(loss).getChildAt(1), new String[]{"Priya Nair", "9 Hill Road, Munnar", "Home Finance Ltd", "Park Street, Kochi",
                "HF-0092", "AAACH5678D"}, "20000", "0", "0", "0", "0");
        // The second row has 20000 net rent and 6000 repairs (30%) with no other deduction, giving
        // 20000 - 6000 = 14000.
        assertEquals("14000", field(rows(loss).getChildAt(1), R.id.a_b));
        // The screen total adds the rows' total fields, 23500 + 6000 = 29500, and not their
        // results.
        assertEquals("Total\n\u20B929500", total(loss));
        ((CheckBox) loss.findViewById(R.id.declaration)).setChecked(true);
        // Save needs the declaration ticked. The toast describes only the last row, the second
        // property.
        loss.findViewById(R.id.saveBtn).performClick();
        AppDriver.waitUntil("the save", loss::isFinishing);
        assertEquals("Property 2 saved: net rent Rs.20000, deductions Rs.6000, income Rs.14000", AppDriver.lastToast());

        // After reopening, both rows, the first row's loss and the total all come back unchanged.
        loss = open(declaration);
        assertEquals(2, rows(loss).getChildCount());
        assertEquals("-14700", field(rows(loss).getChildAt(0), R.id.a_b));
        assertEquals("Home Finance Ltd", field(rows(loss).getChildAt(1), R.id.lenderName));
        assertEquals("Total\n\u20B929500", total(loss));
    }

    /**
     * At least one row stays; each empty field, a wrong PAN and the unticked declaration stop the
     * save; with no property fetched, Save refuses.
     */
    @Test
    public void rowsFieldsAndDeclarationAreChecked() {
        LossOnPropertyActivity loss = open(TaxDriver.openDeclared());
        while (rows(loss).getChildCount() > 1) {
            rows(loss).getChildAt(1).findViewById(R.id.closeBtn).performClick();
        }
        rows(loss).getChildAt(0).findViewById(R.id.closeBtn).performClick();
        assertEquals("Add at-least one loss on property", AppDriver.lastToast());

        View row = rows(loss).getChildAt(0);
        // The PAN is listed twice: first empty, then with nine characters to get the format
        // message. Entries after the seventh are amounts that share one message; rentRepair and
        // total are among them even though fill() never types them.
        int[] checked = {R.id.tenantName, R.id.propertyAddress, R.id.lenderName, R.id.lenderAddress, R.id.loanAccountNumber,
                R.id.panNumber, R.id.panNumber, R.id.renatlIncome, R.id.rentRepair, R.id.premiumPaid, R.id.interestPaid,
                R.id.constructionInterestPaid, R.id.total};
        String[] messages = {"Please enter Tenant name", "Please enter Property Address", "Please enter Lender Name",
                "Please enter Lender Address", "Please enter Loan Number", "Please enter pan number", "Please enter valid pan number"};
        String[] values = {"Priya Nair", "3 Marine Drive", "State Bank", "MG Road", "HL-1", "AAACS1234", "AAACS1234B", "10000",
                "3000", "0", "0", "0", "3000"};
        for (int id : NAMES) {
            type(row, id, "");
        }
        for (int i = 0; i < checked.length; i++) {
            if (i > 6) {
                // the amounts before it fill this one as they are typed
                type(row, checked[i], "");
            }
            loss.findViewById(R.id.saveBtn).performClick();
            // Only the first seven checks have messages of their own; the amounts all get the
            // generic one.
            assertEquals(i < messages.length ? messages[i] : "This field should not be empty",
                    String.valueOf(((EditText) row.findViewById(checked[i])).getError()));
            // Typing the expected value lets the next Save get past this entry to the next one.
            type(row, checked[i], values[i]);
        }
        ((CheckBox) loss.findViewById(R.id.declaration)).setChecked(false);
        // With every field filled, the unticked declaration is the only thing left to stop the
        // save.
        loss.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please agree the declaration", AppDriver.lastToast());
        assertFalse(loss.isFinishing());

        // A declaration code the server does not know brings no property: Save on the blank row refuses.
        LossOnPropertyActivity none = AppDriver.start(LossOnPropertyActivity.class,
                new Intent(loss, LossOnPropertyActivity.class).putExtra("decSICode", "0").putExtra("place", "Kochi"));
        AppDriver.quiet();
        none.findViewById(R.id.saveBtn).performClick();
        // Save on the single blank row is refused because no property was fetched for the unknown
        // code.
        assertEquals("Failure, Try again", AppDriver.lastToast());
    }
}
