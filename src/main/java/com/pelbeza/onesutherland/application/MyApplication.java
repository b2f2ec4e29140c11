package com.pelbeza.onesutherland.application;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelbeza.onesutherland.sessionout.DefaultApplock;
import com.pelbeza.onesutherland.utils.ForceUpdateChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app lock and sets the remote-config defaults that ForceUpdateChecker and the
 * ChoicePay screens read.
 */
public class MyApplication extends Application {

    private DefaultApplock appLock;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers itself for the activity lifecycle.
        appLock = new DefaultApplock(this);
        try {
            Map<String, Object> defaults = new HashMap<>();
            defaults.put(ForceUpdateChecker.KEY_UPDATE_REQUIRED, false);
            // The installed version, so no update is offered until the config says otherwise.
            defaults.put(ForceUpdateChecker.KEY_CURRENT_VERSION, ForceUpdateChecker.getAppVersion(this));
            defaults.put(ForceUpdateChecker.KEY_UPDATE_URL, "https://play.google.com/store/apps/details?id=" + getPackageName());
            defaults.put(ForceUpdateChecker.KEY_IS_CANCEL, false);
            // Bytes: 2 MB.
            defaults.put(ForceUpdateChecker.IMAGE_LIMIT_SIZE, 2L * 1024 * 1024);
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Called on every user interaction; restarts the idle time of the app lock.
     */
    public void touch() {
        appLock.updateTouch();
    }
}
