/*
 * Tests the housing-loan screen reached from a declared account's declaration. open() taps the
 * section and waits for the fetched rows, and fill() types one row's six fields in FIELDS order.
 * The first test adds and saves a second loan, then reopens the section to see both. The second
 * test checks row removal, each field's message in turn, and what Save does when no loan was
 * fetched.
 */
package com.pelbeza.onesutherland.incometax;

import static com.pelbeza.onesutherland.incometax.TaxDriver.field;
import static com.pelbeza.onesutherland.incometax.TaxDriver.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Housing-loan interest (Priya). */
@RunWith(RobolectricTestRunner.class)
public class LoanBorrowedTest {
    /**
     * Order matters here: fill() takes its values in this order, and rowsAndFieldsAreChecked()
     * lines up its messages and values with it.
     */
    private static final int[] FIELDS = {R.id.interestOnHousing, R.id.propertyAddress, R.id.lenderName, R.id.lenderAddress,
            R.id.accountNumber, R.id.permanentAccountNumber};

    /**
     * Each child of this container is one loan row with its own fields and close button.
     */
    private static LinearLayout rows(LoanBorrowedActivity loans) {
        return loans.findViewById(R.id.loanBorrowedContainer);
    }

    private static LoanBorrowedActivity open(TaxDeclarationActivity declaration) {
        LoanBorrowedActivity loans = TaxDriver.openSection(declaration, R.id.loanBorrow, LoanBorrowedActivity.class);
        AppDriver.waitUntil("the loans", () -> rows(loans).getChildCount() > 0);
        return loans;
    }

    /**
     * Needs at least FIELDS.length values; fewer throw ArrayIndexOutOfBoundsException.
     */
    private static void fill(View row, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            type(row, FIELDS[i], values[i]);
        }
    }

    /**
     * The saved loan, a second one added (Save, while it is blank, scrolls to it), both
     * saved and shown again.
     */
    @Test
    public void loansAreSaved() {
        TaxDeclarationActivity declaration = TaxDriver.openDeclared();
        LoanBorrowedActivity loans = open(declaration);
        assertEquals(1, rows(loans).getChildCount());
        fill(rows(loans).getChildAt(0), "180000", "3 Marine Drive, Kochi", "State Bank", "MG Road, Kochi", "HL-4471", "AAACS1234B");
        loans.findViewById(R.id.addMore).performClick();
        AppDriver.settle();
        // The second row is still blank, so this Save is refused and scrolls the ScrollView until
        // that row's top is at the top of the view.
        loans.findViewById(R.id.saveBtn).performClick();
        assertEquals(rows(loans).getChildAt(1).getTop(), ((ScrollView) loans.findViewById(R.id.scrollView)).getScrollY());
        fill(rows(loans).getChildAt(1), "24000", "9 Hill Road, Munnar", "Home Finance Ltd", "Park Street, Kochi", "HF-0092", "AAACH5678D");
        loans.findViewById(R.id.saveBtn).performClick();
        AppDriver.waitUntil("the save", loans::isFinishing);
        // The total adds both rows: 180000 + 24000 = 204000.
        assertEquals("Saved 2 housing loans, total interest Rs.204000", AppDriver.lastToast());

        // Reopening from the same declaration loads the rows again, so two rows show that both
        // loans were kept.
        loans = open(declaration);
        assertEquals(2, rows(loans).getChildCount());
        assertEquals("Home Finance Ltd", field(rows(loans).getChildAt(1), R.id.lenderName));
    }

    /**
     * At least one row stays; each empty field and a wrong PAN stop the save with the field's
     * message; with no loans fetched, Save refuses.
     */
    @Test
    public void rowsAndFieldsAreChecked() {
        LoanBorrowedActivity loans = open(TaxDriver.openDeclared());
        loans.findViewById(R.id.addMore).performClick();
        // Removes the last row until one is left; after that, the close button of the only row
        // must refuse.
        while (rows(loans).getChildCount() > 1) {
            rows(loans).getChildAt(rows(loans).getChildCount() - 1).findViewById(R.id.closeBtn).performClick();
        }
        rows(loans).getChildAt(0).findViewById(R.id.closeBtn).performClick();
        assertEquals("Add at-least one loan detail", AppDriver.lastToast());
        assertEquals(1, rows(loans).getChildCount());

        View row = rows(loans).getChildAt(0);
        // Blanks every field, so each Save below stops at the first field that is still empty.
        fill(row, "", "", "", "", "", "");
        String[] messages = {"Please enter interest amount", "Please enter Property address", "Please enter Lender name",
                "Please enter Lender address", "Please enter Account number", "Please enter PAN no"};
        // The PAN value has nine characters, so once the loop ends the only error left is the PAN
        // format.
        String[] values = {"50000", "3 Marine Drive", "State Bank", "MG Road", "HL-1", "AAACS1234"};
        // Each pass saves, expects the error on the first empty field in FIELDS order, then fills
        // that field so the next pass reaches the next one.
        for (int i = 0; i < FIELDS.length; i++) {
            loans.findViewById(R.id.saveBtn).performClick();
            assertEquals(messages[i], String.valueOf(((EditText) row.findViewById(FIELDS[i])).getError()));
            type(row, FIELDS[i], values[i]);
        }
        loans.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please enter valid PAN no", String.valueOf(((EditText) row.findViewById(R.id.permanentAccountNumber)).getError()));
        assertEquals(false, loans.isFinishing());

        // A declaration code the server does not know brings no loans: Save refuses, with no row or an added one.
        LoanBorrowedActivity none = AppDriver.start(LoanBorrowedActivity.class,
                new Intent(loans, LoanBorrowedActivity.class).putExtra("decSICode", "0"));
        AppDriver.quiet();
        none.findViewById(R.id.saveBtn).performClick();
        assertEquals("Failure, Try again", AppDriver.lastToast());
        // Even a valid, filled row added by hand does not let Save finish when nothing was fetched
        // for the code.
        none.findViewById(R.id.addMore).performClick();
        fill(rows(none).getChildAt(0), "50000", "3 Marine Drive", "State Bank", "MG Road", "HL-1", "AAACS1234B");
        none.findViewById(R.id.saveBtn).performClick();
        assertEquals(false, none.isFinishing());
    }
}
