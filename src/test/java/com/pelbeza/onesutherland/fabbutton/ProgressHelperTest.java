/*
 * Runs the countdown helper against a real FabButton inside a Robolectric activity and records
 * what its callback reports. Each test advances the main looper's clock in steps and then checks
 * the outcome. The callback keeps only the latest progress value and appends one marker for each
 * cancel or finish. Because of that, a missing event or a repeated event both show up as a
 * mismatch in the recorded string.
 */
package com.pelbeza.onesutherland.fabbutton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The SOS countdown: it sends after ten seconds unless cancelled first. */
@RunWith(RobolectricTestRunner.class)
public class ProgressHelperTest {

    /**
     * Ordered log of terminal callbacks; comparing the whole string catches a missing event as
     * well as a repeated one.
     */
    private final StringBuilder events = new StringBuilder();
    /**
     * Holds only the most recent progress report; it stays at -1 until the helper reports
     * anything.
     */
    private int lastProgress = -1;
    private ProgressHelper helper;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so the button is built
        // against a live context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new ProgressHelper(new FabButton(activity), activity, new ProgressHelper.SOSCall() {
            @Override
            public void progress(int progress) {
                lastProgress = progress;
            }

            @Override
            public void cancelled() {
                events.append("cancelled;");
            }

            @Override
            public void finished() {
                events.append("finished;");
            }
        });
    }

    @Test
    public void finishesOnceAfterReachingHundred() {
        helper.startDeterminate();
        // Nine seconds is short of the ten-second countdown, so no terminal callback may have
        // fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("", events.toString());
        // Two more seconds puts the clock at eleven, past the deadline, so the final tick and the
        // single finish must have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(100, lastProgress);
        assertEquals("finished;", events.toString());
    }

    @Test
    public void cancelStopsTheCountdown() {
        helper.startDeterminate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        helper.setCancelled();
        // Captured right after cancelling; the fifteen further seconds run well past the deadline,
        // so an unchanged value shows no tick arrived after the cancel.
        int stoppedAt = lastProgress;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("cancelled;", events.toString());
        assertEquals(stoppedAt, lastProgress);
    }
}
