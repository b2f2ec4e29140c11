/*
 * Drives the e-letters list. Tapping a letter fetches it through its attachment and opens
 * PDFViewer with the file name and the raw PDF bytes, after which a copy exists in the cache under
 * temp/pdf. A second tap on the same row starts the viewer with that copy's path. The failure test
 * checks that the progress dialog is closed, that an alert offers Reload, and that reloading fails
 * again with a new alert while the screen stays open. dispatchers() counts Volley
 * NetworkDispatcher threads so that both tries can be compared with the count taken before them.
 */
package com.pelbeza.onesutherland.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.IncrementLetterActivity;
import com.pelbeza.onesutherland.activities.PDFViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** E-letters: the employee's letters by date, downloaded once into the viewer and then kept. */
@RunWith(RobolectricTestRunner.class)
public class LettersTest {

    /**
     * Each letter shows as its title followed by its date, in list order; row index 1 is
     * "Increment Letter 2021".
     */
    private static final String LETTERS_TEXT = "Increment Letter 2020\n2020-04-03\nIncrement Letter 2021\n2021-04-01\n"
            + "Appreciation Letter\n2021-07-15\n";

    /** A letter downloads through its attachment into the viewer, which keeps it; the next tap opens the kept copy. */
    @Test
    public void letterDownloadsOnceThenOpensFromTheKeptCopy() {
        IncrementLetterActivity letters = HrDriver.open("asha.rao", "e_letter", IncrementLetterActivity.class);
        RecyclerView list = letters.findViewById(R.id.recyclerView);
        HrDriver.tapRow(list, 3, 1);
        assertEquals(LETTERS_TEXT, AppDriver.visibleText(list));
        // follow hands over the PDFViewer that the tap launched, so the intent that opened it can
        // be inspected.
        PDFViewer viewer = AppDriver.follow(PDFViewer.class);
        Intent download = viewer.getIntent();
        assertEquals("300000123_100234_Asha_Rao", download.getStringExtra("file_name"));
        // ISO-8859-1 maps each byte to one char, so the binary PDF becomes a string without loss
        // and its text operators can be searched.
        String pdf = new String(download.getByteArrayExtra("pdf_array"), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("(Your annual salary is revised to INR 9,12,000 from 1 April 2021.)"));
        // The kept copy is named from the file_name extra plus ".pdf", inside temp/pdf under the
        // cache directory.
        File kept = new File(letters.getCacheDir(), "temp/pdf/300000123_100234_Asha_Rao.pdf");
        assertTrue(kept.exists());

        list.getChildAt(1).performClick();
        Intent again = AppDriver.nextStarted();
        assertEquals(PDFViewer.class.getName(), again.getComponent().getClassName());
        // The second opening passes the cached file's absolute path, so the same letter is not
        // fetched again.
        assertEquals(kept.getAbsolutePath(), again.getStringExtra("file_path"));
    }

    /** A failed download closes its progress dialog and offers Reload, which tries again. */
    @Test
    public void failedDownloadOffersReload() {
        IncrementLetterActivity letters = HrDriver.open("asha.rao", "e_letter", IncrementLetterActivity.class);
        // Counted before the first tap, so only threads started by the two tries could change the
        // number.
        long dispatchers = dispatchers();
        HrDriver.tapRow(letters.findViewById(R.id.recyclerView), 3, 2);
        AlertDialog alert = HrDriver.alertWith("The server could not be found. Please try again after some time!!");
        // Every progress dialog shown so far must be closed by the time the error alert is up.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
        assertEquals("Reload", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HrDriver.settle();
        // The retry fails again; the second alert is a new instance, found by a prefix of the same
        // message.
        assertNotSame(alert, HrDriver.alertWith("The server could not be found."));
        assertFalse(letters.isFinishing());
        // both tries ran on the app's request queue and started no threads of their own
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
