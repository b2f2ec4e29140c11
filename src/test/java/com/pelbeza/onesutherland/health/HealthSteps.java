package com.pelbeza.onesutherland.health;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Shared steps of the health-and-safety tests: signing in, opening a tile, finding shown rows. */
final class HealthSteps {

    private HealthSteps() {
    }

    /** Signs in and opens the dashboard tile. */
    static <T extends Activity> T open(String ntId, String password, String code, Class<T> screen) {
        return AppDriver.openTile(AppDriver.signIn(ntId, password), code, screen);
    }

    /** Makes the backend replacement answer the next request for the HSE file of that key with the text. */
    static void nextFile(String key, String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://files.example/app/hse/next-file?file=" + key).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("the backend replacement kept no file: " + connection.getResponseCode());
        }
    }

    /** The shown TextView whose text is exactly the given text. */
    static TextView textView(Activity screen, String text) {
        TextView found = AppDriver.withText(screen.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no view shows " + text);
        }
        return found;
    }

    /** The list row (a RecyclerView's item, a ListView row's inner "view") that shows the given text. */
    static View row(Activity screen, String text) {
        View view = textView(screen, text);
        while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        View inner = view.findViewById(R.id.view);
        return inner != null ? inner : view;
    }
}
