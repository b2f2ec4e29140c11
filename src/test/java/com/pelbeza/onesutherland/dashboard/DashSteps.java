package com.pelbeza.onesutherland.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.utils.Utility;

import org.robolectric.RuntimeEnvironment;

/**
 * Steps shared by the dashboard-area tests: signing in and waiting for the tiles, a dashboard
 * opened on a session the app kept, and finding what the screen shows.
 */
final class DashSteps {

    private DashSteps() {
    }

    /** Signs in through the real screen and waits until AppSettings has filled the tile pager. */
    static DashboardActivity signedIn(String ntId, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DashboardActivity dashboard = AppDriver.signIn(ntId, password);
        ViewPager pager = dashboard.findViewById(R.id.viewPager);
        AppDriver.waitUntil("the app tiles", () -> pager.getAdapter().getCount() > 0);
        return dashboard;
    }

    /** The dashboard as the launcher opens it for a session kept from an earlier sign-in. */
    static DashboardActivity keptSession(String ntId, String empId, String countryCode) {
        Utility.setNTLogin(RuntimeEnvironment.getApplication(), ntId);
        Utility.setEmpID(RuntimeEnvironment.getApplication(), empId);
        Utility.setCountryCode(RuntimeEnvironment.getApplication(), countryCode);
        return AppDriver.start(DashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
    }

    /** The first shown view under root whose text equals the given text, or null. */
    static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the text on the screen and taps the tile or row that holds it. */
    static void tap(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        AppDriver.waitUntil("\"" + text + "\" to tap", () -> withText(root, text) != null);
        View view = withText(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.waitUntil("the tap", () -> true);
    }

    /** The row of the list at the adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppDriver.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The class name of the next activity the app started, or "" when it started none. */
    static String nextScreen() {
        Intent next = AppDriver.nextStarted();
        return next == null || next.getComponent() == null ? "" : next.getComponent().getClassName();
    }
}
