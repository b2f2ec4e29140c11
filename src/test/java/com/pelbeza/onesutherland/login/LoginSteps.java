package com.pelbeza.onesutherland.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.utils.SessionManager;
import com.pelbeza.onesutherland.utils.Utility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps shared by the sign-in and session tests. */
final class LoginSteps {

    private LoginSteps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The session that LoginActivity leaves for asha.rao, as a relaunch finds it. */
    static void keptSession(String employeeType, String email) {
        new SessionManager(app()).createLoginSession();
        Utility.setEmployeeType(app(), employeeType);
        Utility.setNTLogin(app(), "asha.rao");
        Utility.setEmpID(app(), "100234");
        Utility.setEmailID(app(), email);
        Utility.setCountryCode(app(), "IND01");
    }

    /** Whether the device has a PIN, pattern or password. */
    static void secureLock(boolean secure) {
        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsDeviceSecure(secure);
        shadowOf(keyguard).setIsKeyguardSecure(secure);
    }

    /** Waits for a shown dialog, newer than the given one, whose text contains the words. */
    static AlertDialog dialogWith(String text, Dialog older) {
        Dialog[] found = new Dialog[1];
        AppDriver.waitUntil("a dialog with \"" + text + "\"", () -> {
            found[0] = ShadowDialog.getLatestDialog();
            return found[0] != null && found[0] != older && found[0].isShowing()
                    && AppDriver.visibleText(found[0].getWindow().getDecorView()).contains(text);
        });
        return (AlertDialog) found[0];
    }

    static AlertDialog dialogWith(String text) {
        return dialogWith(text, null);
    }

    /** Fetches a page of the backend replacement; a non-null form is posted url-encoded. */
    static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
