package com.pelbeza.onesutherland.incometax;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Predicate;

/**
 * Shared steps of the income-tax tests: the way in from sign-in to the declaration screen, and
 * the dialogs it shows.
 */
final class TaxDriver {

    /** A 16 x 16 green PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPQqzUiCTGMahjVMHw1AAB63t0BySdljwAAAABJRU5ErkJggg==");

    private TaxDriver() {
    }

    /** Signs in (the sign-in asks for the phone state) and opens the income-tax tile. */
    static IncomeTaxActivity openTax(String ntId, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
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
        dialogWith("You already opted for Existing Regime");
        return declaration;
    }

    /** Taps the section link of the declaration screen and returns the screen it opens. */
    static <T extends Activity> T openSection(TaxDeclarationActivity declaration, int link, Class<T> screen) {
        declaration.findViewById(link).performClick();
        return AppDriver.follow(screen);
    }

    /** Waits for a shown dialog whose text contains the words, and returns it. */
    static Dialog dialogWith(String text) {
        return dialog("\"" + text + "\"", d -> AppDriver.visibleText(d.getWindow().getDecorView()).contains(text));
    }

    /** Waits for the shown web page dialog and returns the address it loaded. */
    static String webPage() {
        Dialog page = dialog("a web page", d -> d.findViewById(R.id.webview) != null);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        page.findViewById(R.id.okBtn).performClick();
        return url;
    }

    static Dialog dialog(String what, Predicate<Dialog> test) {
        Dialog[] found = new Dialog[1];
        AppDriver.waitUntil("a dialog with " + what, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && test.test(d)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the entry with this text in the list of an alert. */
    static void choose(Dialog dialog, String entry) {
        ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                AppDriver.waitUntil("layout", () -> true);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /**
     * Puts an image file of the size in the device's Pictures folder, then taps upload, "Upload
     * Photo", the file and Done in the picker.
     */
    static void uploadPhoto(Dialog form, String name, int size) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
            out.write(Arrays.copyOf(PNG, Math.max(size, PNG.length)));
        }
        form.findViewById(R.id.uploadBtn).performClick();
        choose(dialogWith("Upload Photo"), "Upload Photo");
        Dialog picker = dialogWith("Select Photo");
        choose(picker, name);
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("layout", () -> true);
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
