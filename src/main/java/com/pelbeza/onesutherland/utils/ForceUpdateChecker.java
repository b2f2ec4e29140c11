/*
 * Decides from Firebase Remote Config whether the installed app is behind a published version and
 * tells a listener. check reads the required flag, target version, store link and cancel flag, and
 * compares the target with the installed version name through isNewer. It then calls the listener
 * exactly once per run. When the context is the dashboard screen, it also shows update indicators
 * whenever the remote version is newer, even if no update is required. Builder collects the
 * context and listener, and its check builds and runs in one step.
 */
package com.pelbeza.onesutherland.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DashboardActivity;

public class ForceUpdateChecker {
    public static final String IMAGE_LIMIT_SIZE = "choicepay_image_limit_size";
    /**
     * Key names looked up in the Remote Config parameters.
     */
    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";
    public static final String KEY_IS_CANCEL = "force_is_cancel";
    private static final String TAG = ForceUpdateChecker.class.getSimpleName();
    private Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    public ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
        this.context = context;
        this.onUpdateNeededListener = onUpdateNeededListener;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * The listener must be set before calling, since every branch invokes it. check does not
     * fetch; it uses whatever values Remote Config holds at call time.
     */
    public void check() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String currentVersion = firebaseRemoteConfig.getString(KEY_CURRENT_VERSION);
        String appVersion = getAppVersion(context);
        String updateUrl = firebaseRemoteConfig.getString(KEY_UPDATE_URL);
        boolean isCancel = firebaseRemoteConfig.getBoolean(KEY_IS_CANCEL);


        if (firebaseRemoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            if (isNewer(currentVersion, appVersion)) {
                onUpdateNeededListener.onUpdateNeeded(updateUrl, true, isCancel);
            } else {
                // The update flag is on but the app is current: no link is passed, while the
                // cancel flag is still forwarded.
                onUpdateNeededListener.onUpdateNeeded("", false, isCancel);
            }
        } else {
            // With the flag off, both required and cancel are reported as false.
            onUpdateNeededListener.onUpdateNeeded("", false, false);
        }
        if(context!=null){
            if(context instanceof DashboardActivity){
                if(isNewer(currentVersion, appVersion)){
                    ((DashboardActivity) context).indicatorIcon.setVisibility(View.VISIBLE);
                    try {
                        if(((DashboardActivity) context).navigationView!=null){
                            // The chained lookups throw if the menu item or its action view is
                            // missing. The catch logs that to Crashlytics so the check still
                            // completes.
                            TextView indicatorText = (TextView) ((DashboardActivity) context).navigationView.getMenu().findItem(R.id.nav_update).getActionView().findViewById(R.id.indicatorView);
                            indicatorText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e){
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }
            }
        }
    }

    /**
     * Whether the remote version is above the installed one, comparing the dotted numbers part by
     * part (2.10 is above 2.9). Versions that are not numbers count as newer when they differ.
     */
    public static boolean isNewer(String remote, String installed) {
        // The shorter list is padded with zeros: "1.2" vs "1.2.0" ends equal and returns false,
        // while "1.3" vs "1.2.9" stops at the second part with 3-2 and returns true.
        try {
            String[] r = remote.split("\\."), i = installed.split("\\.");
            for (int k = 0; k < Math.max(r.length, i.length); k++) {
                int diff = Integer.parseInt(k < r.length ? r[k] : "0") - Integer.parseInt(k < i.length ? i[k] : "0");
                if (diff != 0) {
                    return diff > 0;
                }
            }
            return false;
        } catch (NumberFormatException e) {
            // A part such as "2b" fails parsing, so plain string equality decides: any textual
            // difference counts as newer.
            return !TextUtils.equals(remote, installed);
        }
    }

    public static String getAppVersion(Context context) {
        String result = "";

        try {
            result = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // Letters and hyphens are stripped so the name can parse in isNewer: "1.4.2-beta"
            // becomes "1.4.2". A missing package leaves the result empty.
            result = result.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        return result;
    }

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl, boolean isRequired, boolean isCancel);
    }

    public static class Builder {
        private Context context;
        private OnUpdateNeededListener onUpdateNeededListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
            this.onUpdateNeededListener = onUpdateNeededListener;
            return this;
        }

        public ForceUpdateChecker build() {
            return new ForceUpdateChecker(context, onUpdateNeededListener);
        }

        public ForceUpdateChecker check() {
            ForceUpdateChecker forceUpdateChecker = build();
            forceUpdateChecker.check();

            return forceUpdateChecker;
        }
    }
}
