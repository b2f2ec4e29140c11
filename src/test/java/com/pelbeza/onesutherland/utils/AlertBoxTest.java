/*
 * Shows an AlertBox with a message, a confirm label, a listener and a prefilled edit field, then
 * finds the dialog Robolectric saw shown and clicks its positive button. The main looper is idled
 * before checking the listener's value and whether the dialog is still showing.
 */
package com.pelbeza.onesutherland.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.pelbeza.onesutherland.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertBoxTest {

    /** Button labels are read when the listener is attached; a click closes the box and calls back with its text. */
    @Test
    public void confirmCallsBackWithTheEditedValueAndCloses() {
        // setup takes the activity through create, start and resume, so it is ready to host a
        // dialog.
        Activity activity = Robolectric.buildActivity(ThemedActivity.class).setup().get();
        // Holds each value the confirm listener receives; the test reads only the first.
        List<String> values = new ArrayList<>();
        // The confirm text is set before the listener is attached, because the label is read when
        // the listener is attached.
        new AlertBox(activity).setMessage("Emergency contact", "Enter the number")
                .setConfirmText("Save").setConfirmListener(box -> values.add(box.getEditTextValue()))
                .setEditBox("98450", 0).show();
        // The cast expects AlertBox to show an AppCompat AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Save", save.getText().toString());
        save.performClick();
        // Runs the tasks queued on the main looper, so any work the click posted finishes before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener received the field's prefilled text unchanged.
        assertEquals("98450", values.get(0));
        assertEquals(false, dialog.isShowing());
    }

    /** AppCompat dialogs need an AppCompat theme. */
    public static class ThemedActivity extends Activity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // The theme must be set before super.onCreate so that the window is built with it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }
}
