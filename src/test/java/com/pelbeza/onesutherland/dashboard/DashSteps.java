package com.pelbeza.onesutherland.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.utils.Utility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps shared by the dashboard-area tests: signing in and waiting for the tiles, a dashboard
 * opened on a session the app kept, and finding what the screen shows.
 */
final class DashSteps {

    private DashSteps() {
    }

    /** Signs in through the real screen and waits until AppSettings has filled the tile pager. */
    static DashboardActivity signedIn(String ntId, String password) {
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

    /** Waits for the text on the screen and taps the tile or row that holds it. */
    static void tap(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        AppDriver.waitUntil("\"" + text + "\" to tap", () -> AppDriver.withText(root, text) != null);
        View view = AppDriver.withText(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.waitUntil("the tap", () -> true);
    }

    /** Waits until the latest dialog is a shown alert, and returns it. */
    static AlertDialog latestAlert() {
        AppDriver.waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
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
