package com.pelbeza.onesutherland.permissionutils;

/**
 * What a screen does once the permissions it asked PermissionsManager for are granted or denied.
 */
public abstract class PermissionsResultAction {

    public PermissionsResultAction() {
    }

    public abstract void onGranted();

    public abstract void onDenied();
}
