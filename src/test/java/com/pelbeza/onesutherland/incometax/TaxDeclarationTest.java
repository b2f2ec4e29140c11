/*
 * Tests the regime, PAN and Aadhaar dialog shown on the declaration screen for an account that has
 * not declared yet. The methods run in name order, a_ to d_, so renaming them can change which
 * test runs after the declaration is saved. Each test signs in again through TaxDriver. b_ starts
 * without storage permission, while the other tests grant it first. c_ registers the Documents
 * provider under "documents.test" so that pickDocument can answer the chooser with content URIs of
 * files written to the app's files directory.
 */
package com.pelbeza.onesutherland.incometax;

import static com.pelbeza.onesutherland.AppDriver.dialogWith;
import static com.pelbeza.onesutherland.incometax.TaxDriver.field;
import static com.pelbeza.onesutherland.incometax.TaxDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.Documents;
import com.pelbeza.onesutherland.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The regime, PAN and Aadhaar declaration of an employee who has not declared yet (Asha); the
 * last test declares, so the form tests run before it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaxDeclarationTest {
    /**
     * Granting both lets the upload open the chooser without asking for permission.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static Dialog openForm() {
        TaxDriver.openDeclaration("asha.rao", "Asha@2021");
        return dialogWith("PAN and Aadhaar details");
    }

    /**
     * The error is null when the field has none; it is turned into "" so assertEquals compares
     * text.
     */
    private static String error(Dialog form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        return error == null ? "" : error.toString();
    }

    /** Each field's message in turn; the Aadhaar is grouped as typed; the FAQ link opens its page. */
    @Test
    public void a_formChecksEveryFieldInTurn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Dialog form = openForm();
        View view = form.getWindow().getDecorView();
        // The form opens already filled with the account's saved PAN and Aadhaar.
        assertEquals("ABCPR1234K", field(view, R.id.panNumber));
        assertEquals("2345-6789-0123", field(view, R.id.aadhaarNumber));
        View save = form.findViewById(R.id.saveBtn);
        // Each Save below stops at the first failing check, in this order: PAN empty, PAN format,
        // Aadhaar empty, Aadhaar length, regime, proof, then declaration.
        type(view, R.id.panNumber, "");
        save.performClick();
        assertEquals("Please enter Pan number", error(form, R.id.panNumber));
        // This differs from the valid value only in its last character, a digit instead of a
        // letter.
        type(view, R.id.panNumber, "ABCPR12345");
        save.performClick();
        assertEquals("Please enter valid Pan number", error(form, R.id.panNumber));
        type(view, R.id.panNumber, "ABCPR1234K");
        type(view, R.id.aadhaarNumber, "");
        save.performClick();
        assertEquals("Please enter Aadhaar number", error(form, R.id.aadhaarNumber));
        type(view, R.id.aadhaarNumber, "23456");
        // Digits are grouped in fours with dashes as they are typed.
        assertEquals("2345-6", field(view, R.id.aadhaarNumber));
        save.performClick();
        assertEquals("Please enter valid Aadhaar number", error(form, R.id.aadhaarNumber));
        // Thirteen digits are cut to twelve, so the last digit is dropped.
        type(view, R.id.aadhaarNumber, "2345678901239");
        assertEquals("2345-6789-0123", field(view, R.id.aadhaarNumber));
        save.performClick();
        assertEquals("Please select Regime", AppDriver.lastToast());
        ((RadioGroup) form.findViewById(R.id.regimeGroup)).check(R.id.existingRegime);
        save.performClick();
        assertEquals("Please select Aadhaar pan link proof document", AppDriver.lastToast());
        // A size of 0 keeps the photo under the 2 MB limit that c_ checks.
        AppDriver.pickPhoto(form.findViewById(R.id.uploadBtn), "link-status.png", 0);
        assertEquals("link-status.png", ((TextView) form.findViewById(R.id.uploadBtn)).getText().toString());
        save.performClick();
        assertEquals("Please agree the declaration", AppDriver.lastToast());
        assertTrue(form.isShowing());

        form.findViewById(R.id.whatINeed).performClick();
        // The FAQ link opens the form's FAQ page.
        assertEquals("https://mobile-portal.example/apps/incometax/txAdhaarFAQ.html", TaxDriver.webPage());
    }

    /** The upload asks for storage first and, once granted, opens the chooser. */
    @Test
    public void b_uploadAsksForStorageThenOpensTheChooser() {
        TaxDeclarationActivity declaration = TaxDriver.openDeclaration("asha.rao", "Asha@2021");
        Dialog form = dialogWith("PAN and Aadhaar details");
        form.findViewById(R.id.uploadBtn).performClick();
        // Storage is not granted in this test, so the tap only requests permissions.
        assertTrue(shadowOf(declaration).getLastRequestedPermission().requestedPermissions.length > 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The test delivers the permission result itself, with request code 1 and both permissions
        // granted.
        declaration.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(TaxDriver.text(dialogWith("Upload Pdf")).contains("Choose an option"));
    }

    /** A photo over 2 MB is refused; a document is taken only when it is a PDF that can be read. */
    @Test
    public void c_proofMustBeSmallAndAPhotoOrPdf() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Robolectric.setupContentProvider(Documents.class, "documents.test");
        TaxDeclarationActivity declaration = TaxDriver.openDeclaration("asha.rao", "Asha@2021");
        Dialog form = dialogWith("PAN and Aadhaar details");
        TextView upload = form.findViewById(R.id.uploadBtn);
        // One byte over 2 * 1024 * 1024 is refused, and the button keeps its "upload" label.
        AppDriver.pickPhoto(form.findViewById(R.id.uploadBtn), "scan.png", 2 * 1024 * 1024 + 1);
        assertTrue(TaxDriver.text(dialogWith("Oops!!!")).contains("File size should be less than 2 MB"));
        assertEquals("upload", upload.getText().toString());

        // The bytes are a PDF header, yet the document named .jpg is refused.
        pickDocument(declaration, form, "link-status.jpg");
        assertEquals("File format not supported", AppDriver.lastToast());
        assertEquals("upload", upload.getText().toString());
        form.findViewById(R.id.uploadBtn).performClick();
        AppDriver.choose(dialogWith("Upload Pdf"), "Upload Pdf");
        // missing.pdf was never written, so the document cannot be read.
        shadowOf(declaration).receiveResult(shadowOf(declaration).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://documents.test/missing.pdf")));
        assertEquals("Unable to read this file, Please choose different file", AppDriver.lastToast());
        pickDocument(declaration, form, "link-status.pdf");
        assertEquals("link-status.pdf", upload.getText().toString());
    }

    /** Taps upload and "Upload Pdf", and answers the chooser with a document of that name. */
    private static void pickDocument(Activity screen, Dialog form, String name) throws Exception {
        // Writes only a PDF header and end marker, so a file of that name exists behind the
        // content URI.
        try (FileOutputStream out = new FileOutputStream(new File(screen.getFilesDir(), name))) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        }
        form.findViewById(R.id.uploadBtn).performClick();
        AppDriver.choose(dialogWith("Upload Pdf"), "Upload Pdf");
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Returns the document as the chooser's result, the way the system picker would.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents.test/" + name)));
        AppDriver.waitUntil("layout", () -> true);
    }

    /**
     * The new regime with PAN, Aadhaar and proof is saved and ends the screen; opened
     * again, "You already opted" leads to the locked form, and the existing regime goes on to the
     * amounts.
     */
    @Test
    public void d_newRegimeEndsThereAndExistingGoesOnToTheAmounts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        IncomeTaxActivity tax = TaxDriver.openTax("asha.rao", "Asha@2021");
        // The test opens the declaration from the income-tax tile, so a later tap on the same
        // screen can open it again.
        tax.findViewById(R.id.declarationContainer).performClick();
        TaxDeclarationActivity declaration = AppDriver.follow(TaxDeclarationActivity.class);
        Dialog form = dialogWith("PAN and Aadhaar details");
        ((RadioGroup) form.findViewById(R.id.regimeGroup)).check(R.id.newRegime);
        // Choosing the new regime opens its explanation page straight away.
        assertEquals("https://mobile-portal.example/apps/incometax/txNewRegime.html", TaxDriver.webPage());
        AppDriver.pickPhoto(form.findViewById(R.id.uploadBtn), "pan-link.png", 0);
        ((CheckBox) form.findViewById(R.id.declaration)).setChecked(true);
        form.findViewById(R.id.saveBtn).performClick();
        // A new-regime save ends the screen, and the toast shows the last four digits of the
        // Aadhaar.
        AppDriver.waitUntil("the screen to end", declaration::isFinishing);
        assertEquals("Saved: new regime, PAN ABCPR1234K linked to Aadhaar ending 0123", AppDriver.lastToast());

        tax.findViewById(R.id.declarationContainer).performClick();
        declaration = AppDriver.follow(TaxDeclarationActivity.class);
        // On the second visit the account has already opted, so this dialog comes first; Yes leads
        // to the form with the PAN locked and the upload hidden.
        Dialog opted = dialogWith("You already opted for New Regime");
        opted.findViewById(R.id.yesBtn).performClick();
        form = dialogWith("PAN and Aadhaar details");
        assertFalse(form.findViewById(R.id.panNumber).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.uploadContainer).getVisibility());
        ((RadioGroup) form.findViewById(R.id.regimeGroup)).check(R.id.existingRegime);
        ((CheckBox) form.findViewById(R.id.declaration)).setChecked(true);
        // With the existing regime chosen, Save leads on to the amounts, where 3500 appears while
        // the screen stays open.
        form.findViewById(R.id.saveBtn).performClick();
        TaxDeclarationActivity shown = declaration;
        AppDriver.waitForText(shown, "3500");
        assertEquals("Saved: existing regime, PAN ABCPR1234K linked to Aadhaar ending 0123", AppDriver.lastToast());
        assertFalse(shown.isFinishing());
    }
}
