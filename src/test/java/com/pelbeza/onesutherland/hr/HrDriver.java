package com.pelbeza.onesutherland.hr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.AppDriver;

import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the HR tests: signing in and opening a tile, waiting for the app's request
 * chains to end, and the dialogs, spinners and lists the screens show.
 */
final class HrDriver {

    private HrDriver() {
    }

    /** Signs in as the employee (password: first name capitalised, then "@2021") and opens the tile. */
    static <T extends Activity> T open(String ntId, String code, Class<T> screen) {
        String password = Character.toUpperCase(ntId.charAt(0)) + ntId.substring(1, ntId.indexOf('.')) + "@2021";
        return AppDriver.openTile(AppDriver.signIn(ntId, password), code, screen);
    }

    /** Lets pending layout run, then waits until no request's progress dialog is showing. */
    static void settle() {
        AppDriver.waitUntil("layout", () -> true);
        AppDriver.quiet();
    }

    /** Clicks the view and returns the dialog it shows, once shown. */
    static AlertDialog dialogOf(View view) {
        view.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Waits for a shown alert whose text contains the words. */
    static AlertDialog alertWith(String text) {
        return (AlertDialog) AppDriver.dialog("\"" + text + "\" in an alert", d -> d instanceof AlertDialog
                && AppDriver.visibleText(d.getWindow().getDecorView()).contains(text));
    }

    /** Picks the spinner entry with this text and lets its listener run. */
    static void select(Spinner spinner, String text) {
        AppDriver.select(spinner, text);
        AppDriver.quiet();
    }

    /** Waits until the list shows the number of rows, then taps the row. */
    static void tapRow(RecyclerView list, int rows, int row) {
        AppDriver.waitUntil(rows + " rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        list.getChildAt(row).performClick();
    }
}
