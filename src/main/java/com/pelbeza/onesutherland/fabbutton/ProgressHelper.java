package com.pelbeza.onesutherland.fabbutton;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs the SOS countdown on the UI thread: the progress goes from 0 to 100 in steps of one every
 * STEP_MS (10 seconds in all), shown on the FabButton and reported through SOSCall, which hears
 * finished() at 100 or cancelled() when setCancelled stops it first.
 */
public class ProgressHelper {

    private static final long STEP_MS = 100;

    private final FabButton button;
    private final Activity activity;
    private final SOSCall call;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int progress;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running || activity.isFinishing()) {
                running = false;
                return;
            }
            progress++;
            button.setProgress(progress);
            call.progress(progress);
            if (progress >= 100) {
                running = false;
                call.finished();
            } else {
                handler.postDelayed(this, STEP_MS);
            }
        }
    };

    public ProgressHelper(FabButton button, Activity activity, SOSCall call) {
        this.button = button;
        this.activity = activity;
        this.call = call;
    }

    /**
     * Starts the countdown from 0, dropping one already running.
     */
    public void startDeterminate() {
        handler.removeCallbacks(step);
        progress = 0;
        running = true;
        button.setProgress(0);
        call.progress(0);
        handler.postDelayed(step, STEP_MS);
    }

    /**
     * Stops a running countdown and reports cancelled().
     */
    public void setCancelled() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(step);
        button.setProgress(0);
        call.cancelled();
    }

    public interface SOSCall {
        void progress(int progress);

        void cancelled();

        void finished();
    }
}
