/*
 * Pairs an AHBottomNavigation bar with a ViewPager backed by QuestionViewPagerAdapter, so that
 * selecting a tab shows the matching page and sets the action bar title. onCreate sets the title
 * from the intent, then must call initUI before init. initUI finds the views and installs the tab
 * listener and the adapter, and init only configures the bar that initUI found, including loading
 * its items from ask_question_menu. An intent carrying the navigateToNotification key opens on the
 * second tab. Permission results are forwarded to PermissionsManager, and exceptions are logged to
 * Crashlytics.
 */
package com.pelbeza.onesutherland.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.QuestionViewPagerAdapter;
import com.pelbeza.onesutherland.permissionutils.PermissionsManager;

import java.util.Objects;

public class QuestionActivity extends BaseActivity {

    /**
     * Assigned in initUI, so it is null until initUI has run; the tab listener reads fragments
     * through its getCurrentFragment.
     */
    public QuestionViewPagerAdapter adapter;

    private final Handler handler = new Handler();
    /**
     * The last fragment reported by adapter.getCurrentFragment(); set in initUI and refreshed by
     * the tab listener.
     */
    private Fragment currentFragment;

    private AHBottomNavigation bottomNavigation;
    private AHBottomNavigationViewPager viewPager;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_main);
        try {
            Bundle bundle = getIntent().getExtras();
            // The null check lets a launch without extras still reach initUI and init, with a null
            // title.
            String title = bundle != null ? bundle.getString("title") : null;
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }
            initUI();
            init();

            // Only the key's presence matters and its value is ignored. This runs after init, so
            // the menu items exist when tab 1 is selected.
            if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("navigateToNotification")) {
                bottomNavigation.setCurrentItem(1);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Every step uses bottomNavigation, so this must follow initUI. If initUI failed before
     * finding the view, the resulting NullPointerException is caught in onCreate.
     */
    private void init() {
        updateBottomNavigationColor();
        updateBottomNavigationItems();
        showOrHideBottomNavigation();
        updateSelectedBackgroundVisibility();
        setTitleAlwaysShown();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            PermissionsManager permissionsManager = PermissionsManager.getInstance();
            permissionsManager.notifyPermissionsChange(permissions, grantResults);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }
    }

    //region Private Method
    private void initUI() {
        try {
            bottomNavigation = findViewById(R.id.bottom_navigation);
            viewPager = findViewById(R.id.view_pager);

            bottomNavigation.setTranslucentNavigationEnabled(true);

            bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {

                // Closes any open keyboard on a tab change, using the focused view's window token.
                // When nothing has focus this step is skipped.
                View view = getWindow().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }

                // Captures the current fragment if it is still unset. The refresh at the end of
                // the listener runs only when a fragment was already set.
                if (currentFragment == null) {
                    currentFragment = adapter.getCurrentFragment();
                }

                // Passing false switches pages without the scroll animation.
                viewPager.setCurrentItem(position, false);
                if (position == 0) {
                    Objects.requireNonNull(QuestionActivity.this.getSupportActionBar()).setTitle("Ask Question");
                } else if (position == 1) {
                    Objects.requireNonNull(QuestionActivity.this.getSupportActionBar()).setTitle("Asked Questions");
                }

                // The title from this switch is applied last, so it replaces the one set just
                // above. A position other than 0 or 1 leaves an empty title.
                try {
                    String title = "";
                    switch (position) {
                        case 0:
                            title = "Ask question";
                            break;
                        case 1:
                            title = "Asked questions";
                            break;
                    }
                    Objects.requireNonNull(QuestionActivity.this.getSupportActionBar()).setTitle(title);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().log(ex.toString());
                }
                if (currentFragment == null) {
                    return true;
                }

                currentFragment = adapter.getCurrentFragment();
                return true;
            });

            // Keeps up to two pages on each side of the current one alive, so switching tabs does
            // not rebuild their fragments.
            viewPager.setOffscreenPageLimit(2);
            adapter = new QuestionViewPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);

            // Seeds currentFragment, so the listener's refresh at its end runs from the first tab
            // change.
            currentFragment = adapter.getCurrentFragment();
            try {
                // Starting title, set here because no tab event has fired yet.
                Objects.requireNonNull(QuestionActivity.this.getSupportActionBar()).setTitle("Ask Question");
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(ex.toString());
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }
    }
    //endregion

    //region Bottom Navigation Method
    private void updateBottomNavigationColor() {
        bottomNavigation.setColored(false);
    }

    private void updateBottomNavigationItems() {
        // Tab items come from the ask_question_menu resource, and the positions in the listener
        // follow that menu's item order.
        new AHBottomNavigationAdapter(this, R.menu.ask_question_menu).setupWithBottomNavigation(bottomNavigation);
    }

    private void showOrHideBottomNavigation() {
        // Shows the bar, with animation, in case it was hidden.
        bottomNavigation.restoreBottomNavigation(true);
    }

    private void updateSelectedBackgroundVisibility() {
        bottomNavigation.setSelectedBackgroundVisible(true);
    }

    private void setTitleAlwaysShown() {
        // Titles are always shown under the tab icons.
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
    }
    //endregion
}
