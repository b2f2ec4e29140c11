package com.pelbeza.onesutherland.health;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the health-and-safety tests: signing in, opening a tile, finding shown rows. */
final class HealthSteps {

    private HealthSteps() {
    }

    /** Signs in (the sign-in asks for the phone state first) and opens the dashboard tile. */
    static <T extends Activity> T open(String ntId, String password, String code, Class<T> screen) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return AppDriver.openTile(AppDriver.signIn(ntId, password), code, screen);
    }

    /** The shown TextView whose text is exactly the given text. */
    static TextView textView(Activity screen, String text) {
        TextView found = find(screen.getWindow().getDecorView(), text);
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

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
