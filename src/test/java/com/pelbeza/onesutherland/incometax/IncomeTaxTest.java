package com.pelbeza.onesutherland.incometax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncomeTaxTest {

    /** Job 1: the greeting, the proof tile, and the declaration tile opening the declaration while it is open. */
    @Test
    public void declarationTileOpensTheOpenDeclaration() {
        IncomeTaxActivity tax = TaxDriver.openTax("asha.rao", "Asha@2021");
        AppDriver.waitForText(tax, "Hi, Asha Rao!");
        tax.findViewById(R.id.proofSubmissionContainer).performClick();
        assertEquals("Under development", AppDriver.lastToast());
        tax.findViewById(R.id.declarationContainer).performClick();
        TaxDeclarationActivity declaration = AppDriver.follow(TaxDeclarationActivity.class);
        assertEquals("open", declaration.getIntent().getStringExtra("optionselection"));
    }

    /** An employee without an open declaration gets the "Closed" box and stays on the screen. */
    @Test
    public void closedDeclarationShowsTheClosedBox() {
        IncomeTaxActivity tax = TaxDriver.openTax("miguel.santos", "Miguel@2021");
        tax.findViewById(R.id.declarationContainer).performClick();
        assertTrue(TaxDriver.text(AppDriver.dialogWith("Closed")).contains("Income Tax declaration is disabled"));
        assertEquals(null, AppDriver.nextStarted());
    }
}
