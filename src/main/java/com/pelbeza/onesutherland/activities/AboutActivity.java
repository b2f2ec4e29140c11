package com.pelbeza.onesutherland.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.utils.IOUtils;

/**
 * The drawer's About screen: the app's name and its version name.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("About");
            }
            ((TextView) findViewById(R.id.aboutAppName)).setText(R.string.app_name);
            ((TextView) findViewById(R.id.aboutVersion)).setText("Version " + IOUtils.getVersionNumber(this));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
