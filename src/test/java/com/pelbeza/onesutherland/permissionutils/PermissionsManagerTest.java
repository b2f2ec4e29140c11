/*
 * Each callback appends a marker to one shared string, so every assertion checks both which
 * callbacks have run and in what order. The steps depend on each other: a request made with both
 * permissions held, then a request after one is revoked, then two answers fed back one after the
 * other.
 */
package com.pelbeza.onesutherland.permissionutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Held permissions run the action at once; missing ones are asked for and the answer decides. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {

    /**
     * Kept for the whole test method and never cleared, so each later assertion includes the
     * markers from earlier steps.
     */
    private final StringBuilder events = new StringBuilder();

    /**
     * Each request gets a new action, so a callback can only come from the request that is still
     * pending.
     */
    private PermissionsResultAction action() {
        return new PermissionsResultAction() {
            @Override
            public void onGranted() {
                events.append("granted;");
            }

            @Override
            public void onDenied() {
                events.append("denied;");
            }
        };
    }

    @Test
    public void grantedRunsAtOnceElseAsksForTheMissingAndForwardsTheAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsManager manager = PermissionsManager.getInstance();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        // With both permissions held, the request below should not prompt, and onGranted should
        // run before the call returns.
        shadowOf(activity.getApplication()).grantPermissions(both);
        manager.requestPermissionsIfNecessaryForResult(activity, both, action());
        assertEquals("granted;", events.toString());

        // CAMERA is still held, so the next request should ask only for RECORD_AUDIO.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        manager.requestPermissionsIfNecessaryForResult(activity, both, action());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked);
        // Nothing new is appended yet: the second action waits for an answer instead of running.
        assertEquals("granted;", events.toString());

        // The results array matches the asked array entry by entry, and its single DENIED entry
        // should make the pending action call onDenied.
        manager.notifyPermissionsChange(asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("granted;denied;", events.toString());
        // The action is forgotten once answered.
        manager.notifyPermissionsChange(asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted;denied;", events.toString());
    }
}
