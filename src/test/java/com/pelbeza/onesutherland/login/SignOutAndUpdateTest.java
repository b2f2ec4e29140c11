/*
 * Covers the dashboard drawer's logout and update items, the forced-update dialog driven by
 * Firebase Remote Config values, and the APK download service. Drawer items are fired through the
 * NavigationView's menu, and the remote config answers are set as defaults before a dashboard or
 * update screen starts. The download service is started through its static starter; the queued
 * intent is then fed to a Robolectric ServiceController, and progress is watched through a
 * broadcast receiver registered for the service's action. Results are checked in stored
 * preferences, the saved file and the posted notification.
 */
package com.pelbeza.onesutherland.login;

import static com.pelbeza.onesutherland.login.LoginSteps.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.activities.LoginActivity;
import com.pelbeza.onesutherland.activities.NotificationActivity;
import com.pelbeza.onesutherland.activities.UpdateActivity;
import com.pelbeza.onesutherland.database.RealmDatabase;
import com.pelbeza.onesutherland.service.ApksDownloadIntentService;
import com.pelbeza.onesutherland.utils.FileDownloadNotification;
import com.pelbeza.onesutherland.utils.ForceUpdateChecker;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.SessionManager;
import com.pelbeza.onesutherland.utils.SharedPreferencesUtils;
import com.pelbeza.onesutherland.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sign-out and the update check from the dashboard's drawer, the forced update, and the update download. */
@RunWith(RobolectricTestRunner.class)
public class SignOutAndUpdateTest {

    /**
     * The service downloads from this address, and the test fetches it too to compare the saved
     * bytes.
     */
    private static final String APK = "https://downloads.example/apk/app.apk";

    private static void drawerItem(DashboardActivity dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppDriver.waitUntil("the drawer item", () -> true);
    }

    private static DashboardActivity keptDashboard() {
        // Starts the dashboard straight from a kept session, skipping the sign-in and the launch
        // gate.
        LoginSteps.keptSession("existing_employee", "asha.rao@company.example");
        return AppDriver.start(DashboardActivity.class, new Intent(app(), DashboardActivity.class));
    }

    @Test
    public void signOutAfterConfirmationClearsTheSessionAndNotifications() {
        DashboardActivity dashboard = AppDriver.signIn("asha.rao", "Asha@2021");
        // Opening the notification screen stores the notifications in Realm; the wait makes sure
        // there is something for logout to clear.
        dashboard.findViewById(R.id.notification_icon).performClick();
        AppDriver.follow(NotificationActivity.class);
        AppDriver.waitUntil("the kept notifications", () -> RealmDatabase.getInstance().getAllNotifications().size() > 0);

        drawerItem(dashboard, R.id.nav_logout);
        AlertDialog ask = LoginSteps.dialogWith("Are you sure want to logout?");
        // The negative button cancels the logout and leaves the session in place.
        AppDriver.press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new SessionManager(app()).isLoggedIn());

        drawerItem(dashboard, R.id.nav_logout);
        AppDriver.press(LoginSteps.dialogWith("Are you sure want to logout?", ask), DialogInterface.BUTTON_POSITIVE);
        AppDriver.follow(LoginActivity.class);
        assertTrue(dashboard.isFinishing());
        assertFalse(new SessionManager(app()).isLoggedIn());
        // After logout every stored field reads as an empty string, so five empty fields join to
        // "||||".
        assertEquals("||||", String.join("|", Utility.getNTLogin(app()), Utility.getEmpID(app()), Utility.getEmpName(app()),
                Utility.getEmailID(app()), Utility.getEmployeeType(app())));
        assertEquals(0, RealmDatabase.getInstance().getAllNotifications().size());
    }

    /** Sets what remote config answers, as a published config would. */
    private static void remoteConfig(boolean required, String version, boolean cancel) {
        Map<String, Object> values = new HashMap<>();
        // All four keys are set on each call, so a later call replaces every answer of an earlier
        // step in the same test.
        values.put(ForceUpdateChecker.KEY_UPDATE_REQUIRED, required);
        values.put(ForceUpdateChecker.KEY_CURRENT_VERSION, version);
        values.put(ForceUpdateChecker.KEY_UPDATE_URL, "https://play.google.com/store/apps/details?id=com.pelbeza.onesutherland");
        values.put(ForceUpdateChecker.KEY_IS_CANCEL, cancel);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    private static String text(UpdateActivity update, int id) {
        TextView view = update.findViewById(id);
        // A hidden view reads as "", so two concatenated views give "" only when both are hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void updateCheckFromTheDrawer() {
        DashboardActivity dashboard = keptDashboard();
        drawerItem(dashboard, R.id.nav_update);
        UpdateActivity update = AppDriver.follow(UpdateActivity.class);
        // No config has been set yet, so the check finds nothing newer; the version label and the
        // update button stay hidden.
        assertEquals("Checking for updates...", text(update, R.id.checkUpdate));
        AppDriver.waitForText(update, "Your app is up to date");
        assertEquals("", text(update, R.id.newVersionNumber) + text(update, R.id.updateBtn));

        // an installed version above the published one is up to date
        remoteConfig(false, "0.9", false);
        drawerItem(dashboard, R.id.nav_update);
        AppDriver.waitForText(AppDriver.follow(UpdateActivity.class), "Your app is up to date");

        remoteConfig(false, "2.0", false);
        drawerItem(dashboard, R.id.nav_update);
        UpdateActivity newer = AppDriver.follow(UpdateActivity.class);
        AppDriver.waitForText(newer, "New app version available!!!");
        assertEquals("v2.0", text(newer, R.id.newVersionNumber));
        newer.findViewById(R.id.updateBtn).performClick();
        // The update button opens the store address from the config as the data of the started
        // intent.
        assertEquals("https://play.google.com/store/apps/details?id=com.pelbeza.onesutherland",
                AppDriver.nextStarted().getDataString());
    }

    /** A required update blocks the dashboard; "No, thanks" closes it unless the config lets the user go on. */
    @Test
    public void forcedUpdateDialogOnTheDashboard() {
        remoteConfig(true, "2.0", false);
        DashboardActivity closing = keptDashboard();
        // The indicator icon shows that an update is required.
        assertEquals(View.VISIBLE, closing.indicatorIcon.getVisibility());
        AlertDialog dialog = LoginSteps.dialogWith("Please, update app to new version to continue.");
        // With cancelling not allowed, No, thanks finishes the dashboard.
        AppDriver.press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(closing.isFinishing());

        remoteConfig(true, "2.0", true);
        DashboardActivity going = keptDashboard();
        AlertDialog again = LoginSteps.dialogWith("Please, update app to new version to continue.", dialog);
        AppDriver.press(again, DialogInterface.BUTTON_NEGATIVE);
        // With cancelling allowed, the dashboard stays open and goes on to load its tiles.
        assertFalse(going.isFinishing());
        ViewPager tiles = going.findViewById(R.id.viewPager);
        AppDriver.waitUntil("the app tiles", () -> tiles.getAdapter().getCount() > 0);

        keptDashboard();
        // The positive button opens the store address from the config.
        AppDriver.press(LoginSteps.dialogWith("update app", again), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.pelbeza.onesutherland", AppDriver.nextStarted().getDataString());

        // an installed version above the published one is not asked to update
        remoteConfig(true, "0.9", false);
        assertEquals(View.GONE, keptDashboard().indicatorIcon.getVisibility());
    }

    /**
     * Records the broadcasts of the download service, as a screen listening for them would. The
     * service reuses one Intent for its broadcasts and Robolectric hands that same object on, so a
     * receiver sees its latest status.
     */
    private static List<Intent> listen() {
        // The list can be read by the waits while the receiver is still adding to it.
        List<Intent> received = new CopyOnWriteArrayList<>();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.pelbeza.onesutherland.UPDATE_APK"), Context.RECEIVER_NOT_EXPORTED);
        return received;
    }

    private static boolean has(List<Intent> received, String status, String details) {
        // String.valueOf turns a missing error detail into "null", so the details "null" match a
        // status sent without an error.
        return received.stream().anyMatch(i -> status.equals(i.getStringExtra("status"))
                && String.valueOf(i.getStringExtra("error_details")).startsWith(details));
    }

    private static ApksDownloadIntentService download(String url, String version) {
        ApksDownloadIntentService.startService(app(), url, version);
        // startService only queues the intent here; the test takes it, builds the service with it,
        // and runs create and one start command with start id 1.
        Intent started = shadowOf(app()).getNextStartedService();
        ServiceController<ApksDownloadIntentService> service = Robolectric.buildService(ApksDownloadIntentService.class, started);
        service.create().startCommand(0, 1);
        return service.get();
    }

    @Test
    public void updateDownloadSavesTheFileWithProgress() throws Exception {
        List<Intent> received = listen();
        ApksDownloadIntentService service = download(APK, "2.0");
        // "finished" with no error detail marks a download that ended well.
        AppDriver.waitUntil("the download", () -> has(received, "finished", "null"));
        // started, at least one progress step and finished; the last step reached 100 %.
        assertTrue(received.size() >= 3);
        // -1 is returned only when the last broadcast lacks a percentage.
        assertEquals(100, received.get(received.size() - 1).getLongExtra("percentage", -1));
        byte[] served;
        try (InputStream in = new URL(APK).openStream()) {
            served = in.readAllBytes();
        }
        // The saved file must hold exactly the bytes served at the address.
        assertArrayEquals(served, Files.readAllBytes(new File(IOUtils.getDownloadFilePath("2.0")).toPath()));
        assertEquals(ApksDownloadIntentService.FOREGROUND_ID, shadowOf(service).getLastForegroundNotificationId());
        // Android refuses a foreground notification without a small icon (Robolectric does not check).
        assertNotNull(FileDownloadNotification.getInstance().createNotification(app()).getSmallIcon());

        // two starts in a row each download their own version
        ApksDownloadIntentService.startService(app(), APK, "3.1");
        // Two starts queue two intents; the first builds the service and the second is delivered
        // to the same instance with start id 2.
        ApksDownloadIntentService.startService(app(), APK, "3.2");
        ServiceController<ApksDownloadIntentService> both = Robolectric.buildService(ApksDownloadIntentService.class,
                shadowOf(app()).getNextStartedService());
        both.create().startCommand(0, 1);
        both.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        // Each version is marked "downloaded" in the preferences under its own version name.
        AppDriver.waitUntil("both downloads", () -> "downloaded".equals(SharedPreferencesUtils.getParam(app(), "3.1", ""))
                && "downloaded".equals(SharedPreferencesUtils.getParam(app(), "3.2", "")));
    }

    /** Without a connection, or from a host that cannot be reached, the service reports the error. */
    @Test
    public void updateDownloadErrors() {
        List<Intent> received = listen();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // With no active network, the service must report the connection error without
        // downloading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        download(APK, "2.0");
        AppDriver.waitUntil("the error", () -> has(received, "error", "Check your internet connection"));

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // The .invalid domain never resolves, so the download fails with UnknownHostException and
        // must leave no file behind.
        download("https://nowhere.invalid/app.apk", "2.1");
        AppDriver.waitUntil("the failed download", () -> has(received, "error", "java.net.UnknownHostException"));
        assertFalse(new File(IOUtils.getDownloadFilePath("2.1")).exists());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification must end with the text "Failed".
        assertEquals("Failed", shadowOf(notifications).getNotification(ApksDownloadIntentService.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));
        // a failure reported after the notification was deleted does not crash
        FileDownloadNotification.getInstance().deleteNotification();
        FileDownloadNotification.getInstance().failDownloadNotification("OneSutherland.apk - V2.1");
    }
}
