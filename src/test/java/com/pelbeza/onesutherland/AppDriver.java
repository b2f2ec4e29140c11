package com.pelbeza.onesutherland;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Drives the app as its host and its user do: starts the screens the app asks for, waits for the
 * backend replacement's answers by idling the main looper, and signs in through the real screen.
 */
public final class AppDriver {

    /** A 16 x 16 green PNG. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPQqzUiCTGMahjVMHw1AAB63t0BySdljwAAAABJRU5ErkJggg==");

    private AppDriver() {
    }

    /** Runs the main looper (clock included) until the condition holds; fails after 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started (from any context), or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity of the given class, then starts it as the host would. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName() + " to start", () -> {
            Intent next;
            while ((next = nextStarted()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens LoginActivity, types the NT ID and password and taps sign-in; returns the screen. */
    public static LoginActivity loginWith(String ntId, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.loginID)).setText(ntId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitUntil("the click", () -> true);
        return login;
    }

    /**
     * Signs in through LoginActivity against the backend replacement, with the phone state
     * permission that it asks for first granted, and returns the dashboard it opens.
     */
    public static DashboardActivity signIn(String ntId, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        loginWith(ntId, password);
        return follow(DashboardActivity.class);
    }

    /** Opens a dashboard tile by its feature code, as a tap on it does, and returns the screen it starts. */
    public static <T extends Activity> T openTile(DashboardActivity dashboard, String code, Class<T> screen) {
        dashboard.navigateItem(dashboard, "Title", code, "APP");
        return follow(screen);
    }

    /** The latest toast's text, or "". */
    public static String lastToast() {
        String text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
    }

    /** Waits for a toast with exactly this text. */
    public static void waitForToast(String text) {
        waitUntil("the toast \"" + text + "\"", () -> text.equals(lastToast()));
    }

    /** Waits until no request is running (no progress dialog showing). */
    public static void quiet() {
        waitUntil("the answers", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Lets a few frames pass, so that layouts, list clicks and spinner selections run. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Waits for a shown dialog that passes the test, and returns it. */
    public static Dialog dialog(String what, Predicate<Dialog> test) {
        Dialog[] found = new Dialog[1];
        waitUntil("a dialog with " + what, () -> {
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

    /** Waits for a shown dialog whose text contains the words, and returns it. */
    public static Dialog dialogWith(String text) {
        return dialog("\"" + text + "\"", d -> visibleText(d.getWindow().getDecorView()).contains(text));
    }

    /** Presses the button of an alert and lets its click run. */
    public static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        waitUntil("the click", () -> true);
    }

    /** Taps the entry with this text in the list of an alert. */
    public static void choose(Dialog dialog, String entry) {
        ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).equals(entry)) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /**
     * Puts a PNG of the name in the device's Pictures folder, padded to the size, then taps the
     * button, "Upload Photo", the file and Done in the photo picker.
     */
    public static void pickPhoto(View button, String name, int size) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
            out.write(Arrays.copyOf(PNG, Math.max(size, PNG.length)));
        }
        button.performClick();
        choose(dialogWith("Upload Photo"), "Upload Photo");
        Dialog picker = dialogWith(name);
        choose(picker, name);
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Picks the spinner entry with this text, as a user's pick does, and lets its listener run. */
    public static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                waitUntil("layout", () -> true);
                return;
            }
        }
        throw new AssertionError("no entry " + text + " in the spinner");
    }

    /** The text of the TextView with the id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the id on the screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Types the text into the field with the id on the screen. */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The first view of the type under root, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown TextView under root whose text equals the given text, or null. */
    public static TextView withText(View root, String text) {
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

    /** Waits until the screen shows a view whose text contains the given words. */
    public static void waitForText(Activity activity, String text) {
        waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(),
                () -> visibleText(activity.getWindow().getDecorView()).contains(text));
    }

    /** The text of every shown TextView under the view, one per line. */
    public static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen to a PNG (needs @GraphicsMode(NATIVE) on the run). */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
