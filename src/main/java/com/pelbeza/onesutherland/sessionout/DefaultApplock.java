/*
 * Requests re-authentication when an activity comes back after the app has been out of focus for
 * two minutes or more. As lifecycle callbacks on the Application, it stamps mLostFocusDate on each
 * pause and on updateTouch. On each resume it restarts the Waiter and compares the elapsed seconds
 * with WAIT_TIME1. Any exception in construction, resume or the check goes to the Crashlytics log
 * instead of propagating.
 */
package com.pelbeza.onesutherland.sessionout;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.activities.BaseActivity;

import java.util.Date;

public class DefaultApplock implements Application.ActivityLifecycleCallbacks {

    private Waiter waiter;
    /**
     * Time of the last pause or touch. Null means no check is pending, and it is cleared once a
     * resume has been judged.
     */
    private Date mLostFocusDate;
    final String TAG = DefaultApplock.class.getSimpleName();
    private Application mCurrentApp;
    /**
     * WAIT_TIME is handed to each Waiter. WAIT_TIME1 is the unlock threshold, which
     * shouldShowUnlockScreen divides by 1000 to get 120 seconds.
     */
    private long WAIT_TIME = 120000; // WAIT_TIME in millisecond = 2 minutes
    private long WAIT_TIME1 = 120000; // WAIT_TIME in millisecond = 2 minutes

    public DefaultApplock(Application application){
        try {

            mCurrentApp = application;
            mCurrentApp.unregisterActivityLifecycleCallbacks(this);
            mCurrentApp.registerActivityLifecycleCallbacks(this);
        }catch(Exception e){
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(e.toString());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

        try {

            // Stop if it exist or only start for the first time
            if (waiter != null) {
                waiter.stopThread();
            }

            // Each resume gets a fresh Waiter after the old one has been stopped above, so only
            // this instance's latest Waiter is started.
            waiter = new Waiter(activity, WAIT_TIME);
            waiter.start();

            if (shouldShowUnlockScreen()) {
                ((BaseActivity) activity).authenticateApp();
                mLostFocusDate = null;
            }
        }catch(Exception e){
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(e.toString());
        }
    }

    private boolean shouldShowUnlockScreen() {
        Boolean Result = false;
        try {

            if (mLostFocusDate != null) {
                // Example: paused at 10:00:00 and resumed at 10:01:30 gives 90, which is below
                // 120, so no unlock screen is shown and the date is cleared. Resumed at 10:02:30
                // gives 150, and the screen is shown.
                int elapsed = timeSinceLocked();
                if (elapsed >= (WAIT_TIME1 / 1000)) {
                    Result = true;
                } else {
                    mLostFocusDate = null;
                }
            }
            Log.d(TAG, Result.toString());
        }catch(Exception e){
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(e.toString());
        }
        return Result;
    }

    private int timeSinceLocked() {
        Date now = new Date();
        long nowTs = now.getTime();
        long diff = nowTs - mLostFocusDate.getTime();
        int sec = (int)(diff / 1000);
        // Absolute value, so a clock set backwards still yields a positive gap.
        return Math.abs(sec);
    }

    @Override
    public void onActivityPaused(Activity activity) {

        if (waiter != null) {
            waiter.stopThread();
        }
        mLostFocusDate = new Date();
    }

    public void updateTouch(){

        if (waiter != null) {
            waiter.touch();
        }
        // Restamps the same field a pause does, so the gap checked on the next resume runs from
        // the later of the last pause or touch.
        mLostFocusDate = new Date();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
