package com.pelbeza.onesutherland;

import android.app.Activity;
import android.content.Intent;

import com.pelbeza.onesutherland.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start in its host (README: mvn test -Dtest=StartApp): launches the launcher activity and
 * starts every activity the app then asks for, printing each screen's class and visible text and
 * saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        for (int shown = 1; screen != null; shown++) {
            show(screen, shown);
            screen = next();
        }
    }

    /** The activity the app starts next, started as the host does; null once it starts none within 20 s. */
    private static Activity next() throws Exception {
        Intent[] started = new Intent[1];
        try {
            AppDriver.waitUntil("the next screen", () -> (started[0] = AppDriver.nextStarted()) != null);
        } catch (AssertionError none) {
            return null;
        }
        Class<? extends Activity> screen = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    private static void show(Activity screen, int shown) throws Exception {
        AppDriver.waitUntil("layout", () -> true);
        File png = new File(System.getProperty("screens.dir", "target/screens"), shown + "-" + screen.getClass().getSimpleName() + ".png");
        AppDriver.savePng(screen, png);
        System.out.println("== " + screen.getClass().getName() + " (" + png + ")");
        System.out.println(AppDriver.visibleText(screen.getWindow().getDecorView()));
    }
}
