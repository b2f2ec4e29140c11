/*
 * Stand-in for Firebase Analytics (a cloud analytics service, not rebuilt here): user properties
 * and events go to android.util.Log instead.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Names of event parameters. */
    public static class Param {
        public static final String SCREEN_CLASS = "screen_class";
    }

    /** Names of events. */
    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + " = " + value);
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
    }
}
