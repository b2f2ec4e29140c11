/*
 * Covers the notification list and push messages. The list is fetched when the screen opens, shown
 * under a "Now" header, then shown again from kept data under date headers. Rows open viewers with
 * their addresses, and a push raises the dashboard badge. The push helper hands a data map
 * straight to the messaging service and returns the notification it posted, found by its title.
 * The tests then replay that notification's tap intent, either through the splash screen or
 * straight into the dashboard, and check which screen opens.
 */
package com.pelbeza.onesutherland.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.activities.FullScreenImageView;
import com.pelbeza.onesutherland.activities.NotificationActivity;
import com.pelbeza.onesutherland.activities.PDFViewer1;
import com.pelbeza.onesutherland.activities.QuestionActivity;
import com.pelbeza.onesutherland.activities.QuickPollActivity;
import com.pelbeza.onesutherland.activities.QuizActivity;
import com.pelbeza.onesutherland.activities.SplashScreenActivity;
import com.pelbeza.onesutherland.activities.SurveyMonkeyActivity;
import com.pelbeza.onesutherland.activities.VideoPlayer;
import com.pelbeza.onesutherland.service.MyFirebaseMessagingService;
import com.pelbeza.onesutherland.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The notification list with GetNotification, and push messages
 * with their badge and the way their tap leads through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static String rowText(RecyclerView list, int position, int id) {
        // Reads the text of one view inside the row bound at a position; the id must belong to a
        // TextView in that row.
        return ((TextView) DashSteps.row(list, position).findViewById(id)).getText().toString();
    }

    /** Delivers a data message as the push service does and answers the notification it posted. */
    private static Notification push(String type, String title, String url) {
        // The service reads these keys: type picks the target screen, message becomes the title
        // and content becomes the body. A url is added only when one is given, so a text push
        // carries no such key.
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("message", title);
        data.put("content", "About " + title);
        if (url != null) {
            data.put("url", url);
        }
        // A fresh service instance receives each message directly, without delivery through
        // Firebase, and posts its notification synchronously enough for the search below.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data, null));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // This searches every notification posted so far in the test, so callers must pass a title
        // no earlier push used; the loop test ensures this with "Push " plus the type.
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return posted;
            }
        }
        // The test fails here when the service posted nothing under that title, for example when
        // it ignored the message type.
        throw new AssertionError("no notification " + title);
    }

    /** The bell clears the badge; new notifications come under "Now", kept ones later under their dates. */
    @Test
    public void notificationsAreFetchedThenKeptUnderTheirDates() {
        // The count is stored before sign-in, so the dashboard reads 2 when it first builds the
        // badge.
        Utility.setBadgeCount(RuntimeEnvironment.getApplication(), 2);
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        TextView badge = dashboard.findViewById(R.id.notificationCount);
        assertEquals("2", badge.getText().toString());
        // The bell hides the badge and resets the stored count to 0, then starts the notification
        // screen that follow() picks up.
        dashboard.findViewById(R.id.notification_icon).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, Utility.getBadgeCount(dashboard));

        NotificationActivity first = AppDriver.follow(NotificationActivity.class);
        RecyclerView list = first.findViewById(R.id.recyclerView);
        // Six items means the "Now" header plus five notifications; the header's own counter shows
        // 5.
        AppDriver.waitUntil("India's five notifications", () -> list.getAdapter().getItemCount() == 6);
        assertEquals("Now", rowText(list, 0, R.id.sectionHeader));
        assertEquals("5", rowText(list, 0, R.id.listSize));
        assertEquals("Message from the CEO", rowText(list, 1, R.id.title));
        // Rows under "Now" show only the time of day.
        assertEquals("10:30", rowText(list, 1, R.id.tv_date_time));
        assertEquals("Welcome", rowText(list, 5, R.id.title));

        // On a second opening the server has nothing new and answers with a toast. The list is
        // then built from the notifications kept from the first fetch, grouped under date headers.
        NotificationActivity again = AppDriver.openTile(dashboard, "announcement", NotificationActivity.class);
        AppDriver.waitUntil("the answer", () -> AppDriver.lastToast().equals("No new notifications"));
        RecyclerView kept = again.findViewById(R.id.recyclerView);
        // The headers sit in the same adapter as the rows, so 10 counts headers and notifications
        // together: headers at positions 0 and 8, rows right after them.
        assertEquals(10, kept.getAdapter().getItemCount());
        assertEquals("14 May 2021", rowText(kept, 0, R.id.sectionHeader));
        assertEquals("Message from the CEO", rowText(kept, 1, R.id.title));
        assertEquals("03 May 2021", rowText(kept, 8, R.id.sectionHeader));
        assertEquals("Welcome", rowText(kept, 9, R.id.title));
    }

    /** Image, video and document rows open their viewers with their addresses. */
    @Test
    public void mediaRowsOpenTheirViewers() {
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        NotificationActivity screen = AppDriver.openTile(dashboard, "announcement", NotificationActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // This is the same six-item layout as above, so position 0 is the "Now" header and
        // positions 1 to 5 are notifications.
        AppDriver.waitUntil("the notifications", () -> list.getAdapter().getItemCount() == 6);

        // The control that opens a viewer depends on the kind: the image area for video and image
        // rows, and a button for the document row. Each started intent is taken in turn from
        // nextStarted().
        DashSteps.row(list, 1).findViewById(R.id.imageContent).performClick();
        Intent video = AppDriver.nextStarted();
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("https://service.example/oneapp/uploadfiles/notification/ceo.mp4", video.getStringExtra("video_url"));
        DashSteps.row(list, 2).findViewById(R.id.btn_send).performClick();
        Intent document = AppDriver.nextStarted();
        assertEquals(PDFViewer1.class.getName(), document.getComponent().getClassName());
        assertEquals("https://transport.example/portal/uploadfiles/Leave_Policy.pdf", document.getStringExtra("url"));
        DashSteps.row(list, 4).findViewById(R.id.imageContent).performClick();
        Intent image = AppDriver.nextStarted();
        assertEquals(FullScreenImageView.class.getName(), image.getComponent().getClassName());
        // The image viewer gets the notification title as its message extra, which is what this
        // row's intent carries.
        assertEquals("Town hall", image.getStringExtra("message"));
    }

    /** A push raises the badge on the open dashboard; its tap goes through the launcher to the notifications. */
    @Test
    public void pushRaisesTheBadgeAndItsTapLeadsToTheNotifications() {
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        // A text push with no url posts a plain notification whose body is the content value.
        Notification posted = push("text", "Canteen menu", null);
        assertEquals("About Canteen menu", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)));
        TextView badge = dashboard.findViewById(R.id.notificationCount);
        // The dashboard is already open when the push arrives, so its badge is updated later and
        // the test polls for it.
        AppDriver.waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // The saved intent inside the content PendingIntent is what a tap would send. Starting the
        // splash screen with it replays the launch from the notification.
        AppDriver.start(SplashScreenActivity.class, shadowOf(posted.contentIntent).getSavedIntent());
        // The splash screen first asks the device security question. Pressing its negative button
        // lets the flow go on to the dashboard.
        AppDriver.waitUntil("the device security question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DashboardActivity opened = AppDriver.follow(DashboardActivity.class);
        // The push type reaches the dashboard as the navigateToNotification extra. That extra
        // makes the dashboard open the notification screen next.
        assertEquals("text", opened.getIntent().getStringExtra("navigateToNotification"));
        AppDriver.follow(NotificationActivity.class);
    }

    /** Engagement types leave the badge alone and open their own screen, others the notifications; an image push carries its picture. */
    @Test
    public void eachPushTypeOpensTheScreenItNames() {
        // A kept session replaces sign-in, so the dashboard can be started straight from a tap
        // intent in each round.
        DashSteps.keptSession("asha.rao", "100234", "IND01");
        String[][] types = {{"question", QuestionActivity.class.getName()}, {"survey", SurveyMonkeyActivity.class.getName()},
                {"quiz", QuizActivity.class.getName()}, {"poll", QuickPollActivity.class.getName()},
                {"document", NotificationActivity.class.getName()}};
        for (String[] type : types) {
            Notification posted = push(type[0], "Push " + type[0], "https://files.example/Notice.pdf");
            // The engagement types leave the badge at 0 and only the document push raises it to 1;
            // the type is the failure message. Document is the last pair, so every earlier round
            // starts from 0.
            assertEquals(type[0], type[0].equals("document") ? 1 : 0, Utility.getBadgeCount(RuntimeEnvironment.getApplication()));
            Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
            // This drains intents started by earlier rounds and screens, so nextScreen() below
            // sees only what this dashboard starts.
            while (AppDriver.nextStarted() != null) {
                // what the earlier screens started
            }
            // The tap's extras are copied into an explicit dashboard intent, which skips the
            // splash path covered by the previous test.
            AppDriver.start(DashboardActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    DashboardActivity.class).putExtras(tap));
            assertEquals(type[0], type[1], DashSteps.nextScreen());
        }
        // The document round opened the notification screen, which cleared the badge from 1 back
        // to 0.
        assertEquals("opening the notifications clears the badge", 0, Utility.getBadgeCount(RuntimeEnvironment.getApplication()));

        // An image push with an address carries the downloaded picture as EXTRA_PICTURE and, like
        // a document, raises the badge from 0 to 1.
        Notification image = push("image", "Push image", "https://service.example/oneapp/uploadfiles/notification/townhall.png");
        assertNotNull(image.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(1, Utility.getBadgeCount(RuntimeEnvironment.getApplication()));
    }
}
