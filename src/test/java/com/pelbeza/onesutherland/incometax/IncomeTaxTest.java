/*
 * Drives the income-tax home screen through TaxDriver and AppDriver. The first test signs in with
 * an account whose declaration is open and taps each tile in turn, checking the permission
 * request, the rendered policy PDF, the proof toast and the declaration screen that is started.
 * The second test signs in with an account whose declaration is closed and checks that the tile
 * only shows a dialog.
 */
package com.pelbeza.onesutherland.incometax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.LinearLayout;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.ShadowPdfRenderer;
import com.pelbeza.onesutherland.activities.PDFViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IncomeTaxTest {

    /**
     * The greeting, the policy link (asking for its permissions first), the proof tile,
     * and the declaration tile opening the declaration while it is open.
     */
    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void declarationTileOpensTheOpenDeclaration() {
        IncomeTaxActivity tax = TaxDriver.openTax("asha.rao", "Asha@2021");
        AppDriver.waitForText(tax, "Hi, Asha Rao!");
        tax.findViewById(R.id.knowYourPolicy).performClick();
        // The first tap comes before any permission is granted, so it only asks for permissions,
        // and the camera must be among those requested.
        assertTrue(Arrays.asList(shadowOf(tax).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AppDriver.nextStarted().getAction());
        // Granting these three lets the second tap open the policy instead of asking again.
        shadowOf(tax.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tax.findViewById(R.id.knowYourPolicy).performClick();
        PDFViewer policy = AppDriver.follow(PDFViewer.class);
        LinearLayout pages = policy.findViewById(R.id.pdfPages);
        // The viewer adds one child per rendered page; with the ShadowPdfRenderer shadows from
        // @Config, the policy is expected to render as exactly one page.
        AppDriver.waitUntil("the policy page", () -> pages.getChildCount() == 1);
        tax.findViewById(R.id.proofSubmissionContainer).performClick();
        assertEquals("Under development", AppDriver.lastToast());
        tax.findViewById(R.id.declarationContainer).performClick();
        TaxDeclarationActivity declaration = AppDriver.follow(TaxDeclarationActivity.class);
        // The tile passes the declaration state to the next screen in the "optionselection" extra.
        assertEquals("open", declaration.getIntent().getStringExtra("optionselection"));
    }

    /** An employee without an open declaration gets the "Closed" box and stays on the screen. */
    @Test
    public void closedDeclarationShowsTheClosedBox() {
        IncomeTaxActivity tax = TaxDriver.openTax("miguel.santos", "Miguel@2021");
        tax.findViewById(R.id.declarationContainer).performClick();
        assertTrue(TaxDriver.text(AppDriver.dialogWith("Closed")).contains("Income Tax declaration is disabled"));
        // No activity was started, so the tap stayed on this screen and only showed the dialog.
        assertEquals(null, AppDriver.nextStarted());
    }
}
