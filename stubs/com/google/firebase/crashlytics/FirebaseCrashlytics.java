/*
 * Stand-in for Firebase Crashlytics (a cloud crash-report service, not rebuilt here): the messages
 * that the app reports go to android.util.Log instead.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Writes the message to the log as a warning. */
    public void log(String message) {
        Log.w(TAG, message);
    }
}
