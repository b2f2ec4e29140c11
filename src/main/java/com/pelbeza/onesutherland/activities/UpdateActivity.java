/*
 * Shows a check-for-update screen. onCreate reads the store URL from Firebase Remote Config, binds
 * it to the update button and calls showUpdate. After a delay, showUpdate compares the remote
 * current-version value with the installed version using ForceUpdateChecker. It then shows either
 * an up-to-date message or the new version number with the button.
 */
package com.pelbeza.onesutherland.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.utils.ForceUpdateChecker;

/**
 * Compares the remote-config version with the installed app version and offers a store link when
 * the remote one is newer.
 */
public class UpdateActivity extends AppCompatActivity {

    TextView checkUpdateText, newVersionNumber;
    Button updateBtn;
    FirebaseRemoteConfig remoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("Check for update");
            }

            // Reads the values this instance already holds; no fetch is started here, so the
            // comparison uses whatever values are currently active.
            remoteConfig = FirebaseRemoteConfig.getInstance();

            checkUpdateText = findViewById(R.id.checkUpdate);
            checkUpdateText.setText("Checking for updates...");
            newVersionNumber = findViewById(R.id.newVersionNumber);
            updateBtn = findViewById(R.id.updateBtn);

            // Read once at creation, so the button opens this URL even if Remote Config changes
            // later.
            final String updateUrl = remoteConfig.getString("force_update_store_url");

            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                    // NEW_TASK opens the store or browser target in its own task, apart from this
                    // activity.
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UpdateActivity.this.startActivity(appIntent);
                }
            });

            showUpdate();

        } catch (Exception e) {
            // Any setup failure is only logged; the screen may stay on the checking text.
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    private void showUpdate() {
        // The Handler is created on the main thread, so the runnable can touch views; the checking
        // text stays visible for 2000 ms before the result replaces it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                final String current_version = remoteConfig.getString("force_update_current_version");
                // Only a newer remote version counts as an update. For example, remote "1.9"
                // against installed "2.0" is up to date.
                if (!ForceUpdateChecker.isNewer(current_version, ForceUpdateChecker.getAppVersion(UpdateActivity.this))) {
                    checkUpdateText.setText("Your app is up to date");
                    newVersionNumber.setVisibility(View.GONE);
                    updateBtn.setVisibility(View.GONE);
                } else {
                    checkUpdateText.setText("New app version available!!!");
                    newVersionNumber.setVisibility(View.VISIBLE);
                    // Shows the remote value with a "v" prefix, so "2.1" appears as "v2.1".
                    newVersionNumber.setText("v" + current_version);
                    updateBtn.setVisibility(View.VISIBLE);
                }
            }
        }, 2000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation finishes the screen; the event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
