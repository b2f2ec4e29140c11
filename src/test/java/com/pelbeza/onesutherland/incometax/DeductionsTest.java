/*
 * Drives the tax declaration of an employee already declared under the existing regime, opened
 * through TaxDriver. addAmount fills whichever shown dialog holds the addAmount field and presses
 * add, and chips reads a container's amount chips as trimmed text. addInSubScreen opens the 80C or
 * 80D screen, adds amounts to one row, reads the total, saves, and hands the finished screen's
 * result back to the declaration through the shadow. The first test edits, saves and reopens to
 * check what was stored. The second covers the read-only closed-regime form and a blank amount.
 */
package com.pelbeza.onesutherland.incometax;

import static com.pelbeza.onesutherland.AppDriver.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** The deduction amounts of an employee who has declared the existing regime (Priya). */
@RunWith(RobolectricTestRunner.class)
public class DeductionsTest {

    private static void addAmount(String amount) {
        // The amount box is found by its content, the addAmount field, rather than by its dialog
        // type.
        Dialog box = AppDriver.dialog("the amount box", d -> d.findViewById(R.id.addAmount) != null);
        ((EditText) box.findViewById(R.id.addAmount)).setText(amount);
        box.findViewById(R.id.addBtn).performClick();
    }

    private static String chips(Activity screen, int container) {
        return AppDriver.visibleText(screen.findViewById(container)).trim();
    }

    /** Opens the 80C or 80D screen, adds the amounts to a row and brings the amounts back. */
    private static String addInSubScreen(TaxDeclarationActivity declaration, int link, Class<? extends Activity> screen,
                                         int row, String... amounts) {
        Activity sub = TaxDriver.openSection(declaration, link, screen);
        // Each amount needs its own click on the row, which opens a fresh amount box.
        for (String amount : amounts) {
            sub.findViewById(row).performClick();
            addAmount(amount);
        }
        // The total is read before saving, because saving finishes the sub-screen.
        String total = ((android.widget.TextView) sub.findViewById(R.id.totalAmount)).getText().toString();
        sub.findViewById(R.id.saveBtn).performClick();
        assertTrue(sub.isFinishing());
        // The sub-screen's own intent and result are delivered to the declaration by hand, as if
        // it had returned there.
        shadowOf(declaration).receiveResult(sub.getIntent(), Activity.RESULT_OK, shadowOf(sub).getResultIntent());
        return total;
    }

    /**
     * The stored amounts show by component; one is removed, others are added on the main
     * screen and in the 80C and 80D screens (which refuse a lone "."); the save names the
     * financial year, and the amounts come back when the declaration is opened again.
     */
    @Test
    public void amountsAreAddedRemovedAndDeclared() {
        TaxDeclarationActivity declaration = TaxDriver.openDeclared();
        // "No" in the "You already opted" dialog goes on to the deduction form; the second test
        // takes "Yes" instead.
        dialogWith("You already opted").findViewById(R.id.noBtn).performClick();
        // Waiting for "8000" waits for the stored amounts to load onto the screen.
        AppDriver.waitForText(declaration, "8000");
        LinearLayout education = declaration.findViewById(R.id.deductionSub4AmountContainer);
        // Removing the only education chip empties its container; after reopening it stays empty.
        education.getChildAt(0).findViewById(R.id.cancelBtn).performClick();
        assertEquals(0, education.getChildCount());
        declaration.findViewById(R.id.deductionSub2AddAmount).performClick();
        addAmount("50000");
        assertEquals("50000", chips(declaration, R.id.deductionSub2AmountContainer));
        // The lone "." is refused, so only 1500 is added to the pension row, and the rest of the
        // 23100.0 total comes from amounts already stored for 80C.
        assertEquals("Total\n\u20B923100.0", addInSubScreen(declaration, R.id.deductionContainer1, EightyCActivity.class,
                R.id.pensionAddAmount, ".", "1500"));
        // The same pattern for 80D: "." is refused, 2500 is added, and the total becomes 15000.0.
        assertEquals("Total\n\u20B915000.0", addInSubScreen(declaration, R.id.deductionContainer3, EightyDActivity.class,
                R.id.mediClaimAmount1, ".", "2500"));

        ((CheckBox) declaration.findViewById(R.id.declarationMessage)).setChecked(true);
        declaration.findViewById(R.id.saveBtn).performClick();
        AlertDialog success = (AlertDialog) dialogWith("Success!!!");
        LocalDate today = LocalDate.now();
        // The financial year starts in April: from April onward the start is the current year, and
        // from January to March it is the previous one, shown as start-(start+1).
        int start = today.getMonthValue() >= 4 ? today.getYear() : today.getYear() - 1;
        assertTrue(TaxDriver.text(success).contains("for the financial year " + start + "-" + (start + 1)));
        // The toast lists one total per section: 80C and 80D from the sub-screens and 80CCD(1B)
        // from the 50000 added on the main screen.
        assertEquals("Declared 80C Rs.23100, 80CCD(1B) Rs.50000, 80D Rs.15000", AppDriver.lastToast());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the success dialog finishes the declaration; this is polled rather than checked at
        // once.
        AppDriver.waitUntil("the screen to end", declaration::isFinishing);

        declaration = TaxDriver.openDeclared();
        dialogWith("You already opted").findViewById(R.id.noBtn).performClick();
        AppDriver.waitForText(declaration, "50000");
        assertEquals("", chips(declaration, R.id.deductionSub4AmountContainer));
        EightyCActivity eightyC = TaxDriver.openSection(declaration, R.id.deductionContainer1, EightyCActivity.class);
        // The pension row of 80C still holds the 1500 added before the save.
        assertEquals("1500", chips(eightyC, R.id.pensionContainer));
    }

    /** A blank amount is refused; with the regime closed, "Yes" shows the form read-only and OK keeps the screen. */
    @Test
    public void blankAmountAndClosedRegime() {
        TaxDeclarationActivity declaration = TaxDriver.openDeclared();
        dialogWith("You already opted").findViewById(R.id.yesBtn).performClick();
        Dialog form = dialogWith("PAN and Aadhaar details");
        // With the regime closed, the form shows the not-allowed notice, hides save and disables
        // both choices.
        assertEquals(View.VISIBLE, form.findViewById(R.id.notAllowed).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.saveBtn).getVisibility());
        assertFalse(form.findViewById(R.id.existingRegime).isEnabled());
        assertFalse(form.findViewById(R.id.declaration).isEnabled());
        form.findViewById(R.id.okBtn).performClick();
        assertFalse(form.isShowing());
        // OK only closes the form and leaves the declaration screen open.
        assertFalse(declaration.isFinishing());

        declaration.findViewById(R.id.deductionSub7AddAmount).performClick();
        // An amount of only a space is refused with a toast, like an empty one.
        addAmount(" ");
        assertEquals("Please add amount", AppDriver.lastToast());
    }
}
