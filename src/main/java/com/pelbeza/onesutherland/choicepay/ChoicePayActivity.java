/*
 * Sets up the layout and action bar in onCreate, then routes taps on the three tiles through the
 * one onClick, which picks the screen to start by view id; the up arrow closes this screen.
 */
package com.pelbeza.onesutherland.choicepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;

/**
 * Choice Pay hub (feature "choice_pay"): opens the declaration, the bill entry (ComponentActivity)
 * and the bill summary screens. The screen is titled with the "title" extra.
 */
public class ChoicePayActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_pay);
        // The action bar set-up is wrapped so that a failure there is only logged and the tile
        // listeners below are still attached.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getIntent().getStringExtra("title"));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        // The activity itself listens to all three tiles, so onClick has to tell them apart by id.
        findViewById(R.id.choiceDeclaration).setOnClickListener(this);
        findViewById(R.id.choiceBillEntry).setOnClickListener(this);
        findViewById(R.id.choiceBillSummary).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.choiceDeclaration:
                startActivity(new Intent(this, DeclarationActivity.class));
                break;
            case R.id.choiceBillEntry:
                startActivity(new Intent(this, ComponentActivity.class));
                break;
            case R.id.choiceBillSummary:
                startActivity(new Intent(this, BillSummaryActivity.class));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, returning to whichever screen started it, rather than
        // opening a parent; the super call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
