/*
 * Drives the content-management screen: it loads the country's events, takes a photo from an
 * in-app picker dialog or a video from an activity result, checks the form and submits. open()
 * waits until the event spinner holds three entries, and submitAndWait clicks submit and polls the
 * last toast for the success message. The photo test writes a real PNG into the public pictures
 * directory and grants storage read permission before the picker lists files. The video test hands
 * a file URI back through the Robolectric shadow as the chooser's result.
 */
package com.pelbeza.onesutherland.hr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.ContentManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Content submission: an event, a title and an image or a video, uploaded and then saved. */
@RunWith(RobolectricTestRunner.class)
public class ContentSubmissionTest {

    /**
     * Shared start of both tests: sign in, open the tile, and wait for the events to load before
     * anything is picked.
     */
    private static ContentManagementActivity open() {
        ContentManagementActivity content = HrDriver.open("asha.rao", "content_management_new", ContentManagementActivity.class);
        Spinner events = content.findViewById(R.id.eventSpinner);
        // Three entries: position 0 is the one the form returns to after a submission, and
        // positions 1 and 2 are the country's events.
        AppDriver.waitUntil("the events", () -> events.getCount() == 3);
        return content;
    }

    private static void submitAndWait(Activity content) {
        content.findViewById(R.id.submitContent).performClick();
        // The upload and the save run asynchronously, so the toast is polled instead of checked
        // right after the click.
        AppDriver.waitUntil("the submission", () -> AppDriver.lastToast().equals("Content submitted successfully"));
    }

    /** The country's events are offered; a picked photo is uploaded and the submission saved, which clears the form. */
    @Test
    public void photoIsUploadedAndSubmitted() throws Exception {
        ContentManagementActivity content = open();
        Spinner events = content.findViewById(R.id.eventSpinner);
        assertEquals("Diwali Celebrations 2021", events.getItemAtPosition(1));
        assertEquals("Sports Day", events.getItemAtPosition(2));
        // The picker lists image files from storage; one blank 40 by 30 PNG written here gives it
        // exactly one entry to pick.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "lamps.png"));
        // The read permission is granted before the picker is opened, so the listing runs with it
        // in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // dialogOf clicks the button, takes the latest dialog and idles the main looper so the
        // dialog's list can start filling.
        AlertDialog picker = HrDriver.dialogOf(content.findViewById(R.id.pickImage));
        ListView images = picker.getListView();
        // The list fills asynchronously; one child is the single PNG written above.
        AppDriver.waitUntil("the images", () -> images.getChildCount() == 1);
        images.performItemClick(images.getChildAt(0), 0, 0);
        // The positive button confirms the checked item. The preview turning visible and the file
        // label reading the PNG's name show the pick was taken.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the preview", () -> content.findViewById(R.id.contentPreview).getVisibility() == View.VISIBLE);
        assertEquals("lamps.png", ((TextView) content.findViewById(R.id.selectedFile)).getText().toString());

        HrDriver.select(events, "Diwali Celebrations 2021");
        ((EditText) content.findViewById(R.id.contentTitle)).setText("Lamps at the entrance");
        // A successful submission resets the form: file label back to "No file selected", event
        // spinner to position 0, title empty.
        submitAndWait(content);
        assertEquals("No file selected", ((TextView) content.findViewById(R.id.selectedFile)).getText().toString());
        assertEquals(0, events.getSelectedItemPosition());
        assertEquals("", ((EditText) content.findViewById(R.id.contentTitle)).getText().toString());
    }

    /** The form asks for the event, the title and a file in turn; a picked video goes through UploadVideo. */
    @Test
    public void formChecksThenVideoIsSubmitted() throws Exception {
        ContentManagementActivity content = open();
        View submit = content.findViewById(R.id.submitContent);
        // Nothing is filled in yet, so the first complaint is about the event. Each fix moves the
        // message on to the next field, and the file is checked last.
        submit.performClick();
        assertEquals("Select an event", AppDriver.lastToast());
        HrDriver.select(content.findViewById(R.id.eventSpinner), "Sports Day");
        submit.performClick();
        assertEquals("Enter a title", AppDriver.lastToast());
        ((EditText) content.findViewById(R.id.contentTitle)).setText("Relay final");
        submit.performClick();
        assertEquals("Select an image or a video", AppDriver.lastToast());

        // A 20000-byte file of zeros named relay.mp4 in the cache directory; only its name is
        // checked afterwards.
        File clip = new File(content.getCacheDir(), "relay.mp4");
        Files.write(clip.toPath(), new byte[20000]);
        content.findViewById(R.id.pickVideo).performClick();
        // Picking a video starts an activity for result; the shadow captures that intent so the
        // reply below is matched to its request.
        ShadowActivity.IntentForResult chooser = shadowOf(content).getNextStartedActivityForResult();
        // Delivers RESULT_OK with the file's URI as data; the screen then shows the file name and
        // the submission goes through.
        shadowOf(content).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertEquals("relay.mp4", ((TextView) content.findViewById(R.id.selectedFile)).getText().toString());
        submitAndWait(content);
    }
}
