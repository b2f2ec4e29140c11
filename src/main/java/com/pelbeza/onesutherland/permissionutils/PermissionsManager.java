package com.pelbeza.onesutherland.permissionutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and keeps the pending action until the screen forwards the result
 * from onRequestPermissionsResult to notifyPermissionsChange.
 */
public class PermissionsManager {

    /**
     * Request code of every request made here; DashboardActivity handles its own code 103 itself.
     */
    private static final int REQUEST_CODE = 1;

    private static PermissionsManager instance;
    private PermissionsResultAction pendingAction;

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs onGranted at once when every permission is held; otherwise asks for the missing ones
     * and keeps the action for notifyPermissionsChange.
     */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pendingAction = action;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Hands the result to the pending action: onGranted when every result is granted, else
     * onDenied (an interrupted request comes back empty and counts as denied).
     */
    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        PermissionsResultAction action = pendingAction;
        if (action == null) {
            return;
        }
        pendingAction = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            action.onGranted();
        } else {
            action.onDenied();
        }
    }
}
