/*
 * Runs the choice pay screens end to end under Robolectric against the backend replacement. Each
 * test signs in through the real login screen and reaches the hub from the dashboard tile. It then
 * starts the screens the app asks for, as the host would, and drives taps, spinners, date pickers
 * and file pickers through AppDriver and the helpers at the end. Files are handed to the app as
 * content Uris served by Documents. PDFs the app writes are read back with iText to check their
 * text.
 */
package com.pelbeza.onesutherland.choicepay;

import static com.pelbeza.onesutherland.AppDriver.PNG;
import static com.pelbeza.onesutherland.AppDriver.dialogWith;
import static com.pelbeza.onesutherland.AppDriver.quiet;
import static com.pelbeza.onesutherland.AppDriver.settle;
import static com.pelbeza.onesutherland.AppDriver.text;
import static com.pelbeza.onesutherland.AppDriver.type;
import static com.pelbeza.onesutherland.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.Documents;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.ShadowPdfRenderer;
import com.pelbeza.onesutherland.activities.FullScreenImageView;
import com.pelbeza.onesutherland.activities.PDFViewer;
import com.pelbeza.onesutherland.model.BillEntryComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;

/**
 * Choice pay against the backend replacement: the hub, the declaration, the bill entry with the
 * LTA check, the bills of a period, a new bill and the bill summary. Asha (India) has Fuel,
 * Medical, LTA and Children Education declared, bills in April (and LTA bills with cents in July) of this financial year and leave
 * in May 2025; Priya (India) has nothing declared; Kerry (Jamaica) has choice pay closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoicePayTest {

    /**
     * The rupee sign and a space prefix every amount the screens show, e.g. "₹ 15000.00".
     */
    private static final String RS = "\u20B9 ";
    /** The calendar year in which today's financial year starts; its months are the periods. */
    private static final int FY = LocalDate.now().getMonthValue() >= 4 ? LocalDate.now().getYear() : LocalDate.now().getYear() - 1;
    /**
     * Starts with "%PDF-", so it passes the renderer's format check, but it has no page objects.
     * Its length is the smallest size document() writes for a .pdf.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj\n<< /Type /Catalog >>\nendobj\ntrailer\n<< /Root 1 0 R >>\n%%EOF\n".getBytes();

    @Before
    public void setUp() {
        // The bill screens want all three permissions before adding a bill. The empty-period test
        // denies two of them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA");
        // The authority must match the Uris built in document() and in the missing-file pick.
        Robolectric.setupContentProvider(Documents.class, "choicepay.documents");
        // The picked file lives in static fields that outlive the screen; a new run starts without one.
        ScannerConstants.selectedExtension = null;
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Test
    public void hubOpensDeclarationBillEntryAndSummary() {
        // The user who signs in here has components declared and bills in April.
        ChoicePayActivity hub = hub("asha.rao", "Asha@2021");
        int[] entries = {R.id.choiceDeclaration, R.id.choiceBillEntry, R.id.choiceBillSummary};
        Class<?>[] screens = {DeclarationActivity.class, ComponentActivity.class, BillSummaryActivity.class};
        // Each nextStarted call takes one intent off the queue, so every tap must be checked
        // before the next one.
        for (int i = 0; i < entries.length; i++) {
            hub.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), AppDriver.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void declarationWithCarAndRcPhotoIsStoredAndReloaded() throws Exception {
        ChoicePayActivity hub = hub("asha.rao", "Asha@2021");
        DeclarationActivity d = declaration(hub);
        // These components come preloaded from the stored declaration.
        assertTrue(d.findViewById(R.id.declarationSubmitBtn).isEnabled());
        assertTrue(box(d, "Fuel Reimbursement").isChecked());
        assertTrue(box(d, "Children Education").isChecked());
        assertFalse(box(d, "Telephone").isChecked());
        // A click toggles the box, so it is clicked only when Car Lease is not already declared.
        if (!box(d, "Car Lease").isChecked()) {
            box(d, "Car Lease").performClick();
        }
        type(d, R.id.makerName, "Maruti");
        type(d, R.id.model, "Swift");
        type(d, R.id.regNo, "TN01AB1234");
        // Months count from 0, so 5 is June. That is why the reload shows "14-Jun-2023".
        pickDate(d.findViewById(R.id.purchaseDate), 2023, 5, 14);
        type(d, R.id.ownerName, "Asha Rao");
        ((RadioGroup) d.findViewById(R.id.engineGroup)).check(R.id.engineCC1);
        // Size 0 means the file is exactly the PNG bytes, because the padding never shrinks it.
        AppDriver.pickPhoto(d.findViewById(R.id.selectImage), "rc-copy.png", 0);
        // Clearing the toasts keeps an earlier toast with the same text from passing the wait.
        ShadowToast.reset();
        d.findViewById(R.id.declarationSubmitBtn).performClick();
        waitForToast("Declaration submitted successfully");

        // A fresh screen reloads from the backend, so what it shows is what was stored, not state
        // left over from the last screen.
        DeclarationActivity again = declaration(hub);
        assertTrue(box(again, "Car Lease").isChecked());
        assertEquals("Maruti", text(again, R.id.makerName));
        assertEquals("14-Jun-2023", text(again, R.id.purchaseDate));
        assertEquals(R.id.engineCC1, ((RadioGroup) again.findViewById(R.id.engineGroup)).getCheckedRadioButtonId());
        assertNotNull(((ImageView) again.findViewById(R.id.selectImage)).getDrawable());
    }

    /** Each missing car field stops the submit with its toast; the children count is asked for; without a car the declaration goes. */
    @Test
    public void declarationChecksCarFieldsAsksChildrenAndSubmitsWithoutCar() throws Exception {
        // This user has nothing declared, so every car field starts empty.
        ChoicePayActivity hub = hub("priya.nair", "Priya@2021");
        DeclarationActivity d = declaration(hub);
        box(d, "Car Lease").performClick();
        // The 0 entry submits before anything is typed. After that, each round fills one more
        // field, so each toast names the next field still missing. The last round has all text
        // fields set, so the check moves on to engine CC.
        int[] filled = {0, R.id.makerName, R.id.model, R.id.regNo, R.id.purchaseDate, R.id.ownerName};
        String[] toasts = {"Please enter Car maker's name", "Please enter Car model name", "Please enter Car registration no",
                "Please enter Car purchase date", "Please enter Car owner name", "Please enter Car engine CC"};
        for (int i = 0; i < filled.length; i++) {
            if (filled[i] != 0) {
                type(d, filled[i], "x");
            }
            d.findViewById(R.id.declarationSubmitBtn).performClick();
            assertEquals(toasts[i], AppDriver.lastToast());
        }
        ((RadioGroup) d.findViewById(R.id.engineGroup)).check(R.id.engineCC2);
        d.findViewById(R.id.declarationSubmitBtn).performClick();
        // The RC copy is checked only after all car fields and the engine pass.
        assertEquals("Please select RC book copy", AppDriver.lastToast());
        pickPdf(d, d.findViewById(R.id.selectImage), document("rc.pdf", PDF.length));
        // A picked PDF shows the PDF icon resource in place of a preview.
        assertEquals(R.drawable.pdf_icon, shadowOf(((ImageView) d.findViewById(R.id.selectImage)).getDrawable()).getCreatedFromResId());

        // Opting into Hostel Allowance asks for the children count. The negative button backs out
        // and leaves the box unchecked.
        box(d, "Hostel Allowance").performClick();
        ((AlertDialog) dialogWith("Select Children count:-")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(box(d, "Hostel Allowance").isChecked());

        // The first screen was never submitted successfully, so its car fields were never stored.
        DeclarationActivity withoutCar = declaration(hub);
        box(withoutCar, "Hostel Allowance").performClick();
        // Picking a count in the dialog's list is what leaves the box checked.
        AppDriver.choose(dialogWith("Select Children count:-"), "2");
        assertTrue(box(withoutCar, "Hostel Allowance").isChecked());
        ShadowToast.reset();
        withoutCar.findViewById(R.id.declarationSubmitBtn).performClick();
        waitForToast("Declaration submitted successfully");
        DeclarationActivity again = declaration(hub);
        assertTrue(box(again, "Hostel Allowance").isChecked());
        // Car Lease stays unchecked after the reload, so nothing from the unsubmitted car was
        // stored.
        assertFalse(box(again, "Car Lease").isChecked());
    }

    @Test
    public void choicePayIsClosedOutsideIndia() {
        // This user's country does not have choice pay open.
        ChoicePayActivity hub = hub("kerry.brown", "Kerry@2021");
        DeclarationActivity d = declaration(hub);
        assertEquals(View.VISIBLE, d.findViewById(R.id.messageText).getVisibility());
        assertFalse(d.findViewById(R.id.declarationSubmitBtn).isEnabled());
        assertFalse(box(d, "Fuel Reimbursement").isEnabled());
        assertFalse(d.findViewById(R.id.makerName).isEnabled());
        ComponentActivity c = open(hub, R.id.choiceBillEntry, ComponentActivity.class);
        quiet();
        assertFalse(c.findViewById(R.id.goBtn).isEnabled());
        // The component spinner holds a single entry, so no component can be picked and Go stays
        // disabled.
        assertEquals(1, ((Spinner) c.findViewById(R.id.component_spinner)).getCount());
    }

    @Test
    public void billEntryNeedsComponentAndMonthOfTheChosenYear() {
        ComponentActivity c = billEntry();
        // Go with no component chosen stops on the component check before any month check.
        c.findViewById(R.id.goBtn).performClick();
        assertEquals("Select Component", AppDriver.lastToast());
        choose(c, R.id.component_spinner, "Medical Reimbursement");
        // Choosing a component first shows the quarter's due amount, and the dialog must be
        // dismissed before the periods can be used.
        Dialog due = dialogWith("This quarter you need to submit bills for - " + RS + "15000.00/-");
        ((AlertDialog) due).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        goNeedsMonthOfTheChosenYear(c);
        Intent bills = AppDriver.nextStarted();
        assertEquals(GetBillsValuesActivity.class.getName(), bills.getComponent().getClassName());
        // The helper ends with January of the next calendar year chosen. Because the financial
        // year starts in April, January is sent as "01" with year FY + 1.
        assertEquals("01", bills.getStringExtra("monthInNumber"));
        assertEquals(String.valueOf(FY + 1), bills.getStringExtra("year"));
        // Medical Reimbursement carries component code "2" in the backend data.
        assertEquals("2", ((BillEntryComponent) bills.getSerializableExtra("component")).componentCode);
    }

    @Test
    public void ltaLeaveWithoutPresentDaysLeadsToTheBills() {
        // For Leave Travel Allowance, Go opens the leave check instead of the bills.
        goToMonth("Leave Travel Allowance", "May");
        LTAActivity lta = AppDriver.follow(LTAActivity.class);
        attendance(lta, 10, 16);
        // 10 to 16 May is seven days counted inclusively, and each day gets one result row.
        assertEquals(7, ((ViewGroup) lta.findViewById(R.id.results)).getChildCount());
        assertEquals("Note : You are eligible to upload LTA bills", text(lta, R.id.notes));
        lta.findViewById(R.id.submitLTABill).performClick();
        GetBillsValuesActivity bills = AppDriver.follow(GetBillsValuesActivity.class);
        assertEquals("Leave Travel Allowance", bills.getSupportActionBar().getTitle().toString());
    }

    /** A present day, or two days only, make the range not eligible; no dates give no rows and keep the last ones (in French). */
    @Test
    @Config(qualifiers = "fr")
    public void ltaEligibilityRules() {
        AppDriver.signIn("asha.rao", "Asha@2021");
        // The screen is started directly with the extras the bill entry would hand on. The sign-in
        // just before it sets up the backend session.
        LTAActivity lta = AppDriver.start(LTAActivity.class, period(new Intent(), "5", "Leave Travel Allowance", "May", "05"));
        String notEligible = "Note : your selected dates should be more than 2 dates and 1 personal leave and should not present on between selected dates";
        // Go with no dates picked gives the toast, and the results stay hidden.
        lta.findViewById(R.id.goBtn).performClick();
        waitForToast("Please select different date");
        assertEquals(View.GONE, lta.findViewById(R.id.resultContainer).getVisibility());
        // This range includes a day the backend marks present, which makes it not eligible.
        attendance(lta, 9, 16);
        assertEquals(notEligible, text(lta, R.id.notes));
        assertFalse(lta.findViewById(R.id.submitLTABill).isEnabled());
        // Two days give two rows but are not more than 2 dates, so the range is still not
        // eligible.
        attendance(lta, 12, 13);
        assertEquals(2, ((ViewGroup) lta.findViewById(R.id.results)).getChildCount());
        assertEquals(notEligible, text(lta, R.id.notes));
        assertFalse(lta.findViewById(R.id.submitLTABill).isEnabled());
    }

    @Test
    public void billsOfThePeriodShowDueTotalCopiesAndMakeThePdf() throws Exception {
        goToMonth("Fuel Reimbursement", "April");
        GetBillsValuesActivity bills = AppDriver.follow(GetBillsValuesActivity.class);
        quiet();
        // The due amount has two decimals and the total one, as each is formatted on screen.
        assertEquals("Due amount\n" + RS + "19500.00", text(bills, R.id.dueAmount));
        assertEquals("Total\n" + RS + "4500.0", text(bills, R.id.totalAmount));
        // The three rows cover an image bill, a PDF bill and a bill whose file cannot be opened.
        // Each tap is checked before the next one, because nextStarted consumes the intent.
        row(bills, "FUEL-0426").findViewById(R.id.scannedImage).performClick();
        assertEquals(FullScreenImageView.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        row(bills, "FUEL-0430").findViewById(R.id.scannedImage).performClick();
        Intent pdf = AppDriver.nextStarted();
        assertEquals(PDFViewer.class.getName(), pdf.getComponent().getClassName());
        // The viewer gets a path to a file written by the screen, and that file must begin with
        // the PDF header.
        assertTrue(new String(Files.readAllBytes(Paths.get(pdf.getStringExtra("file_path")))).startsWith("%PDF"));
        row(bills, "FUEL-0412").findViewById(R.id.scannedImage).performClick();
        assertEquals("Not able to view this file", AppDriver.lastToast());
        assertTrue(AppDriver.visibleText(row(bills, "FUEL-0412")).contains("Partially approved : " + RS + "2000.00"));

        bills.findViewById(R.id.submitBtn).performClick();
        waitForToast("Bills are submitted");
        // Submit ends by asking to view the generated PDF through a content Uri, then finishes the
        // bills screen.
        Intent view = AppDriver.nextStarted();
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue(pdfText(view.getData()).contains("FUEL-0430"));
        assertTrue(bills.isFinishing());
    }

    /** Approved amounts with cents total to the cent, on the screen and in the PDF. */
    @Test
    public void billsWithCentsTotalToTheCent() throws Exception {
        AppDriver.signIn("asha.rao", "Asha@2021");
        // July's Leave Travel Allowance bills have approved amounts with cents.
        GetBillsValuesActivity bills = AppDriver.start(GetBillsValuesActivity.class,
                period(new Intent(), "5", "Leave Travel Allowance", "July", "07"));
        quiet();
        assertEquals("Total\n" + RS + "300.3", text(bills, R.id.totalAmount));
        bills.findViewById(R.id.submitBtn).performClick();
        waitForToast("Bills are submitted");
        String pdf = pdfText(AppDriver.nextStarted().getData());
        // The PDF must carry the total as 300.3 and never as 300.29.
        assertTrue(pdf, pdf.contains("300.3") && !pdf.contains("300.29"));
    }

    /** A period without bills shows none and makes no PDF, and says so; without all three permissions no bill is added. */
    @Test
    public void billsOfAnEmptyPeriodMakeNoPdf() {
        AppDriver.signIn("asha.rao", "Asha@2021");
        // Only read storage stays granted, so the add button must not start the bill screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        // March belongs to the financial year that started in FY, so it is sent with year FY + 1.
        // It has no bills.
        GetBillsValuesActivity bills = AppDriver.start(GetBillsValuesActivity.class,
                period(new Intent(), "1", "Fuel Reimbursement", "March", "03").putExtra("year", String.valueOf(FY + 1)));
        quiet();
        // Delivers the permission answer by hand, as the host would after the dialog.
        bills.onRequestPermissionsResult(1, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Drains the intents already queued, so the assertNull below sees only what the add button
        // starts.
        while (shadowOf(bills).getNextStartedActivityForResult() != null) {
            // the screens of the sign-in and the permission request
        }
        bills.findViewById(R.id.action_a).performClick();
        // With two permissions denied, the add tap starts nothing.
        assertNull(shadowOf(bills).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, bills.findViewById(R.id.noBills).getVisibility());
        assertEquals(View.GONE, bills.findViewById(R.id.amountContainer).getVisibility());
        ShadowToast.reset();
        bills.findViewById(R.id.submitBtn).performClick();
        waitForToast("Error to create pdf file");
        // Exactly one toast shows that submit made no PDF and opened no viewer.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void addedBillIsStoredAndListed() throws Exception {
        // Children Education in May has no other bills, so the total afterwards is the new bill
        // alone.
        AppDriver.signIn("asha.rao", "Asha@2021");
        GetBillsValuesActivity bills = AppDriver.start(GetBillsValuesActivity.class,
                period(new Intent(), "14", "Children Education", "May", "05"));
        quiet();
        bills.findViewById(R.id.action_a).performClick();
        // The add button starts the bill screen for a result, and the same intent is reused to
        // start it here.
        ShadowActivity.IntentForResult add = shadowOf(bills).getNextStartedActivityForResult();
        BillExtractActivity extract = AppDriver.start(BillExtractActivity.class, add.intent);
        assertEquals("(File size should be less than 2 MB)", text(extract, R.id.rcBookTitle));
        AppDriver.pickPhoto(extract.findViewById(R.id.imageResult), "school-fee.png", 0);
        assertEquals(View.GONE, extract.findViewById(R.id.iconDisplay).getVisibility());
        type(extract, R.id.invoiceNumberValue, "CE-0505");
        // Month 4 is May, so the row shows "5-May-" followed by the year.
        pickDate(extract.findViewById(R.id.invoiceDateValue), FY, 4, 5);
        type(extract, R.id.totalValue, "1500");
        extract.findViewById(R.id.submitBtn).performClick();
        waitForToast("Bill Submitted successfully");
        assertTrue(extract.isFinishing());

        // Hands the bill screen's result back as the host would, which makes the list reload.
        shadowOf(bills).receiveResult(add.intent, shadowOf(extract).getResultCode(), shadowOf(extract).getResultIntent());
        quiet();
        assertTrue(AppDriver.visibleText(row(bills, "CE-0505")).contains("5-May-" + FY));
        assertEquals("Total\n" + RS + "1500.0", text(bills, R.id.totalAmount));

        // The next bill starts without the file of the last one: submit sends nothing.
        BillExtractActivity next = AppDriver.start(BillExtractActivity.class, add.intent);
        ShadowToast.reset();
        next.findViewById(R.id.submitBtn).performClick();
        quiet();
        // No toast and no request means submit without a file did nothing.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * Nothing picked sends nothing; a non-PDF, unreadable or too large file is refused; a PDF gone
     * before submit says so; the server's refusal keeps the screen.
     */
    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void billFileAndServerChecks() throws Exception {
        AppDriver.signIn("asha.rao", "Asha@2021");
        BillExtractActivity extract = AppDriver.start(BillExtractActivity.class,
                period(new Intent(), "14", "Children Education", "June", "06"));
        ShadowToast.reset();
        extract.findViewById(R.id.submitBtn).performClick();
        quiet();
        assertEquals(0, ShadowToast.shownToastCount());
        // PNG bytes under a .png name are typed image/png by Documents, so the PDF pick refuses
        // the format.
        pickPdf(extract, extract.findViewById(R.id.imageResult), document("bill.png", PNG.length));
        assertEquals("File format not supported", AppDriver.lastToast());
        // No file backs missing.pdf, so opening it fails and another file is asked for.
        pickPdf(extract, extract.findViewById(R.id.imageResult), Uri.parse("content://choicepay.documents/missing.pdf"));
        assertEquals("Please choose different file", AppDriver.lastToast());
        pickPdf(extract, extract.findViewById(R.id.imageResult), document("gone.pdf", PDF.length));
        // Deleting the cache-folder file of that name before submit makes the submit fail with the
        // failure toast.
        new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.pdf").delete();
        extract.findViewById(R.id.submitBtn).performClick();
        assertEquals("Failure, Try again", AppDriver.lastToast());
        // One byte over 2 MiB (2 * 1024 * 1024 + 1 = 2097153 bytes) is enough to trigger the size
        // dialog.
        pickPdf(extract, extract.findViewById(R.id.imageResult), document("big.pdf", 2 * 1024 * 1024 + 1));
        dialogWith("File size should be less than 2 MB");
        // A photo and a total but no bill number: the refusal toast arrives after the request, and
        // the screen stays open.
        AppDriver.pickPhoto(extract.findViewById(R.id.imageResult), "bill.png", 0);
        type(extract, R.id.totalValue, "250");
        extract.findViewById(R.id.submitBtn).performClick();
        waitForToast("Please enter the bill number");
        assertFalse(extract.isFinishing());
    }

    @Test
    public void billSummaryGroupsTheMonthByComponentAndWritesPdfs() throws Exception {
        BillSummaryActivity summary = open(hub("asha.rao", "Asha@2021"), R.id.choiceBillSummary, BillSummaryActivity.class);
        quiet();
        // The summary's year and month lists load asynchronously, and choose waits until the entry
        // is offered.
        choose(summary, R.id.year_spinner, String.valueOf(FY));
        choose(summary, R.id.month_spinner, "April");
        summary.findViewById(R.id.goBtn).performClick();
        quiet();
        // Extra frames let the RecyclerView lay out its rows before their text is read.
        settle();
        String shown = AppDriver.visibleText(summary.findViewById(R.id.recyclerView));
        // Components are listed with their month totals, and Medical comes first with 0.0.
        assertTrue(shown, shown.startsWith("Medical Reimbursement\n " + RS + "0.0\n"));
        assertTrue(shown, shown.contains("Fuel Reimbursement\n " + RS + "4500.0\n"));
        summary.findViewById(R.id.submitBtn).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "OneSutherland");
        // The summary PDFs go to the OneSutherland folder on external storage, one file per
        // component.
        waitForToast("Summary created in " + folder.getPath());
        dialogWith("Bill Summary successfully created in the location - " + folder.getPath());
        String fuel = PdfTextExtractor.getTextFromPage(new PdfReader(new File(folder, "PDF_Fuel_Reimbursement_.pdf").getPath()), 1);
        // Whitespace is collapsed because iText's line breaks between table cells vary.
        fuel = fuel.replaceAll("\\s+", " ");
        // Rows are numbered from 1, so FUEL-0412 is row 1 and FUEL-0430 is row 3, and no row is
        // numbered 0.
        assertTrue(fuel, fuel.contains("1 FUEL-0412") && fuel.contains("3 FUEL-0430") && !fuel.contains("0 FUEL"));
        assertTrue(fuel, fuel.contains("State the above information"));
        assertTrue(new File(folder, "PDF_Medical_Reimbursement_.pdf").isFile());
    }

    /** Go needs a month of the chosen year; a month without bills shows none and no PDF button. */
    @Test
    public void billSummaryNeedsMonthOfTheChosenYear() {
        BillSummaryActivity summary = open(hub("asha.rao", "Asha@2021"), R.id.choiceBillSummary, BillSummaryActivity.class);
        quiet();
        // The helper ends on January of FY + 1. That month has no bills, so the list shows none
        // and the PDF button is hidden.
        goNeedsMonthOfTheChosenYear(summary);
        quiet();
        assertEquals(View.VISIBLE, summary.findViewById(R.id.noBills).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.submitBtn).getVisibility());
    }

    // ---- steps ----

    private static ChoicePayActivity hub(String ntId, String password) {
        // Signs in, then opens the dashboard tile with feature code "choice_pay".
        return AppDriver.openTile(AppDriver.signIn(ntId, password), "choice_pay", ChoicePayActivity.class);
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        return AppDriver.follow(screen);
    }

    private static DeclarationActivity declaration(ChoicePayActivity hub) {
        DeclarationActivity d = open(hub, R.id.choiceDeclaration, DeclarationActivity.class);
        // Component rows are added once the backend answers. quiet then waits out any request
        // still running so the declaration's values are filled in.
        AppDriver.waitUntil("the components", () -> ((ViewGroup) d.findViewById(R.id.componentContainer)).getChildCount() > 0);
        quiet();
        return d;
    }

    /** Asha's bill entry with its components and periods loaded. */
    private static ComponentActivity billEntry() {
        ComponentActivity c = open(hub("asha.rao", "Asha@2021"), R.id.choiceBillEntry, ComponentActivity.class);
        quiet();
        return c;
    }

    /**
     * Go asks for a month, and again when the year is changed after a month was chosen; then
     * January of the next year is chosen and Go tapped.
     */
    private static void goNeedsMonthOfTheChosenYear(Activity screen) {
        screen.findViewById(R.id.goBtn).performClick();
        assertEquals("Select month", AppDriver.lastToast());
        choose(screen, R.id.year_spinner, String.valueOf(FY));
        choose(screen, R.id.month_spinner, "April");
        // Changing the year after a month was chosen clears the month, so Go asks for it again.
        choose(screen, R.id.year_spinner, String.valueOf(FY + 1));
        // Without the reset, the first "Select month" toast would satisfy the next check even if
        // Go showed nothing.
        ShadowToast.reset();
        screen.findViewById(R.id.goBtn).performClick();
        assertEquals("Select month", AppDriver.lastToast());
        choose(screen, R.id.month_spinner, "January");
        screen.findViewById(R.id.goBtn).performClick();
    }

    /** Asha's bill entry: the component chosen and its due amount seen, then a month of the first year chosen and Go tapped. */
    private static void goToMonth(String component, String month) {
        ComponentActivity c = billEntry();
        choose(c, R.id.component_spinner, component);
        ((AlertDialog) dialogWith("This quarter")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(c, R.id.year_spinner, String.valueOf(FY));
        choose(c, R.id.month_spinner, month);
        c.findViewById(R.id.goBtn).performClick();
    }

    /** The extras the bill entry hands on for a component of a month of the first year. */
    private static Intent period(Intent intent, String code, String name, String month, String number) {
        BillEntryComponent component = new BillEntryComponent();
        component.componentCode = code;
        component.componentName = name;
        // The due amount is fixed at "0.00", and the year is FY, the first calendar year of the
        // financial year.
        component.dueAmount = "0.00";
        return intent.putExtra("title", name).putExtra("month", month).putExtra("year", String.valueOf(FY))
                .putExtra("monthInNumber", number).putExtra("component", component);
    }

    /** Waits until the spinner offers the item, then selects it. */
    private static void choose(Activity screen, int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
        int[] at = {-1};
        // The spinner's items arrive with the backend answer, so this polls until the item
        // appears.
        AppDriver.waitUntil(item + " offered", () -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                Object value = spinner.getItemAtPosition(i);
                // Component entries are matched by componentName, and any other entry by its
                // toString.
                if ((value instanceof BillEntryComponent ? ((BillEntryComponent) value).componentName : value.toString()).equals(item)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // settle lets the selection listener run before the caller goes on.
        spinner.setSelection(at[0]);
        settle();
    }

    private static CheckBox box(Activity d, String component) {
        ViewGroup rows = d.findViewById(R.id.componentContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are matched by their component name. The box returned is the row's opt-in
            // checkbox.
            if (((TextView) rows.getChildAt(i).findViewById(R.id.componentName)).getText().toString().equals(component)) {
                return rows.getChildAt(i).findViewById(R.id.isOptedBox);
            }
        }
        throw new AssertionError(component + " not listed");
    }

    /** The shown row of the bill, scrolled to. */
    private static View row(GetBillsValuesActivity bills, String billNo) {
        RecyclerView list = bills.findViewById(R.id.recyclerView);
        // Positions in the screen's list are used as the adapter positions.
        for (int i = 0; i < bills.list.size(); i++) {
            if (bills.list.get(i).BillNo.equals(billNo)) {
                // Only rows laid out on screen have a view holder, so the list scrolls first and
                // settles.
                list.scrollToPosition(i);
                settle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(billNo + " not listed");
    }

    /** Taps the date field and sets the date in its picker (month from 0). */
    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        // The tap opens the picker as the newest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive click passes the updated date to the field's date-set listener, as a tap on
        // OK does.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks start and end days of May 2025 in the LTA screen and asks for the attendance. */
    private static void attendance(LTAActivity lta, int start, int end) {
        // Month 4 is May, since months count from 0.
        pickDate(lta.findViewById(R.id.startDate), 2025, 4, start);
        pickDate(lta.findViewById(R.id.endDate), 2025, 4, end);
        lta.findViewById(R.id.goBtn).performClick();
        quiet();
    }

    /** The first page's text of the PDF behind the Uri. */
    private static String pdfText(Uri uri) throws Exception {
        // The PDF is read through the content resolver, the same way a viewer app opening the Uri
        // would read it.
        return PdfTextExtractor.getTextFromPage(new PdfReader(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)), 1);
    }

    /** A document of the given size that the chooser hands back as a content Uri. */
    private static Uri document(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Truncates any file left by an earlier pick of the same name before the new bytes are
            // written.
            out.setLength(0);
            out.write(name.endsWith(".pdf") ? PDF : PNG);
            // Pads with zero bytes up to the size but never cuts the header. For example, big.pdf
            // grows to 2097153 bytes.
            out.setLength(Math.max(size, out.length()));
        }
        return Uri.parse("content://choicepay.documents/" + name);
    }

    /** Taps the image, takes "Upload Pdf" and answers the chooser with the document. */
    private static void pickPdf(Activity screen, View image, Uri document) {
        // Clearing the toasts makes lastToast report only what this pick shows.
        ShadowToast.reset();
        image.performClick();
        AppDriver.choose(dialogWith("Upload Pdf"), "Upload Pdf");
        // "Upload Pdf" asks the host for a document through a chooser started for a result.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Answers the chooser with RESULT_OK and the document's Uri as its data, as a picked file
        // would.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(document));
        settle();
    }
}
