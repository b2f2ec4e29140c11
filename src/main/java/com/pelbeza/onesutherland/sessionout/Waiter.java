package com.pelbeza.onesutherland.sessionout;

import android.app.Activity;

import com.pelbeza.onesutherland.activities.BaseActivity;

/**
 * Watches the resumed activity for idleness: once no touch came for idleMs it asks the activity
 * to authenticate again, as DefaultApplock does on a resume after a long absence.
 */
public class Waiter extends Thread {

    private final Activity activity;
    private final long idleMs;
    private volatile long lastTouch;
    private volatile boolean stopped;

    public Waiter(Activity activity, long idleMs) {
        this.activity = activity;
        this.idleMs = idleMs;
        setDaemon(true);
        touch();
    }

    @Override
    public void run() {
        while (!stopped) {
            long idle = System.currentTimeMillis() - lastTouch;
            if (idle >= idleMs) {
                // Counts from now again, so one idle period prompts once.
                touch();
                if (activity instanceof BaseActivity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!stopped && !activity.isFinishing()) {
                                ((BaseActivity) activity).authenticateApp();
                            }
                        }
                    });
                }
                idle = 0;
            }
            try {
                Thread.sleep(Math.min(1000, idleMs - idle));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void stopThread() {
        stopped = true;
        interrupt();
    }

    public void touch() {
        lastTouch = System.currentTimeMillis();
    }
}
