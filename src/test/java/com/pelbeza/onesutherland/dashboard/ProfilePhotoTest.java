/*
 * Sets a profile photo twice and checks that it appears in both the dashboard header and the
 * navigation drawer header. The first time the photo is picked from a PNG file written to the
 * public Pictures folder; the second time it is taken with the camera as a bitmap result.
 * Permission requests are answered by granting them in the application shadow and calling
 * onRequestPermissionsResult directly. Picker and camera results are delivered through the
 * activity shadow in the order the dashboard started them. The test polls both image views and
 * compares the colour of their centre pixel.
 */
package com.pelbeza.onesutherland.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The profile photo, taken with the camera or picked from the library, shows in
 * the dashboard's header and in the drawer. Drawn for real so the shown colour can be read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoTest {

    /**
     * The dashboard must ask for these three permissions in this order, because the test compares
     * them as a list against the recorded request.
     */
    private static final String[] ASKED = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Whether the view shows a bitmap whose centre is near the colour (JPEG shifts it a little). */
    private static boolean shows(ImageView view, int colour) {
        Drawable drawable = view.getDrawable();
        // A drawable that is not a bitmap, such as a placeholder, counts as not showing the photo.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // For the 64×64 bitmaps used here the centre pixel is (32, 32); a scaled copy still keeps
        // the source colour at its centre.
        int shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The channel differences are summed and must stay under 30. For example, a shown pixel of
        // (4, 250, 3) against pure green (0, 255, 0) gives 4 + 5 + 3 = 12 and passes, while pure
        // red against green gives 510 and fails.
        return Math.abs(Color.red(shown) - Color.red(colour)) + Math.abs(Color.green(shown) - Color.green(colour))
                + Math.abs(Color.blue(shown) - Color.blue(colour)) < 30;
    }

    private static void waitForPhoto(DashboardActivity dashboard, int colour) {
        ImageView header = dashboard.findViewById(R.id.userImage);
        // The drawer photo lives in the navigation view's first header, not in the activity
        // layout.
        ImageView drawer = dashboard.navigationView.getHeaderView(0).findViewById(R.id.imageView);
        // Both views are updated asynchronously and not necessarily together, so the check polls
        // until both show the colour.
        AppDriver.waitUntil("the photo in both places",
                () -> shows(header, colour) && shows(drawer, colour));
    }

    /** Picks the item of the "Add Photo!" dialog. */
    private static void pick(int item) {
        // Item 0 is the camera and item 1 the library, as used below. The position and the id are
        // both the index, and no row view is passed.
        DashSteps.latestAlert().getListView().performItemClick(null, item, item);
    }

    /** Answers the screen the dashboard started for a result. */
    private static void answer(DashboardActivity dashboard, Intent result) {
        // This takes the oldest for-result start not yet answered, so each call must follow the
        // start it answers.
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        shadowOf(dashboard).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void photoFromLibraryOrCameraShowsInHeaderAndDrawer() throws Exception {
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        // The first tap on the header photo asks for all three permissions at once.
        dashboard.findViewById(R.id.userImage).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(Arrays.asList(ASKED), Arrays.asList(asked.requestedPermissions));
        // A request does not answer itself under Robolectric, so the test grants the permissions
        // in the shadow and delivers the callback by hand with every entry granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        int[] granted = new int[ASKED.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        dashboard.onRequestPermissionsResult(asked.requestCode, ASKED, granted);

        // PNG keeps the green exact. The file sits in the public Pictures folder, a path the app
        // can read once storage permission is granted.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "me.png");
        Bitmap green = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(1);
        // Choosing the library raises a second request under the dashboard's read-storage request
        // code, which must be answered before the picker result.
        ShadowActivity.PermissionsRequest images = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(DashboardActivity.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, images.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(images.requestedPermissions);
        dashboard.onRequestPermissionsResult(images.requestCode, images.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        answer(dashboard, new Intent().setData(Uri.fromFile(photo)));
        // The app stores the picked file's own path as the user photo.
        assertEquals(photo.getPath(), Utility.getUserPhoto(dashboard));
        waitForPhoto(dashboard, Color.GREEN);

        // The drawer photo opens the same "Add Photo!" dialog as the header photo.
        dashboard.navigationView.getHeaderView(0).findViewById(R.id.imageView).performClick();
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        pick(0);
        // The camera result carries only a bitmap in the "data" extra. The app writes it to a file
        // under external storage, so only the path prefix is checked.
        answer(dashboard, new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("data", red));
        assertTrue(Utility.getUserPhoto(dashboard).startsWith(Environment.getExternalStorageDirectory().getPath()));
        waitForPhoto(dashboard, Color.RED);
    }
}
