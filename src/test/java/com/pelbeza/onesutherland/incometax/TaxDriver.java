package com.pelbeza.onesutherland.incometax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;

/**
 * Shared steps of the income-tax tests: the way in from sign-in to the declaration screen, and
 * the dialogs it shows.
 */
final class TaxDriver {

    private TaxDriver() {
    }

    /** Signs in and opens the income-tax tile. */
    static IncomeTaxActivity openTax(String ntId, String password) {
        return AppDriver.openTile(AppDriver.signIn(ntId, password), "income_tax1", IncomeTaxActivity.class);
    }

    /** Signs in, opens the income-tax tile and taps Declaration; returns the declaration screen. */
    static TaxDeclarationActivity openDeclaration(String ntId, String password) {
        IncomeTaxActivity tax = openTax(ntId, password);
        tax.findViewById(R.id.declarationContainer).performClick();
        return AppDriver.follow(TaxDeclarationActivity.class);
    }

    /**
     * Opens the declaration of an employee who has declared the existing regime (Priya) and
     * waits for the "You already opted" question, which comes once her details are in.
     */
    static TaxDeclarationActivity openDeclared() {
        TaxDeclarationActivity declaration = openDeclaration("priya.nair", "Priya@2021");
        AppDriver.dialogWith("You already opted for Existing Regime");
        return declaration;
    }

    /** Taps the section link of the declaration screen and returns the screen it opens. */
    static <T extends Activity> T openSection(TaxDeclarationActivity declaration, int link, Class<T> screen) {
        declaration.findViewById(link).performClick();
        return AppDriver.follow(screen);
    }

    /** Waits for the shown web page dialog and returns the address it loaded. */
    static String webPage() {
        Dialog page = AppDriver.dialog("a web page", d -> d.findViewById(R.id.webview) != null);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        page.findViewById(R.id.okBtn).performClick();
        return url;
    }

    static String text(Dialog dialog) {
        return AppDriver.visibleText(dialog.getWindow().getDecorView());
    }

    static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    static String field(View parent, int id) {
        return ((EditText) parent.findViewById(id)).getText().toString();
    }
}
