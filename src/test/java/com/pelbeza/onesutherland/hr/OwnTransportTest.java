/*
 * Opens the own-transport declaration, agrees to it, and checks that the answer persists. After
 * AGREE succeeds the button is disabled, DISAGREE is hidden and the screen reads AGREED. Opening
 * the tile a second time shows AGREED together with the declaration text, so the answer comes back
 * from the server on load.
 */
package com.pelbeza.onesutherland.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.OwnTransportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Own transport: the agreement, and the answer kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class OwnTransportTest {

    /** AGREE is saved; the screen then shows AGREED only, also when opened again. */
    @Test
    public void agreeIsSavedAndShown() {
        OwnTransportActivity transport = HrDriver.open("asha.rao", "own_transport", OwnTransportActivity.class);
        AppDriver.waitForText(transport, "Own transport declaration");
        Button agree = transport.findViewById(R.id.send);
        // The send and clear buttons carry the AGREE and DISAGREE labels before any answer is
        // given.
        assertEquals("AGREE DISAGREE", agree.getText() + " " + ((Button) transport.findViewById(R.id.clear)).getText());
        agree.performClick();
        AppDriver.waitForText(transport, "AGREED");
        assertEquals("Success", AppDriver.lastToast());
        // After agreeing, the button stays on screen but can no longer be pressed.
        assertFalse(agree.isEnabled());
        assertEquals(View.GONE, transport.findViewById(R.id.clear).getVisibility());

        OwnTransportActivity again = HrDriver.open("asha.rao", "own_transport", OwnTransportActivity.class);
        AppDriver.waitForText(again, "AGREED");
        assertTrue(AppDriver.visibleText(again.getWindow().getDecorView()).contains("I hold a valid driving licence"));
    }
}
