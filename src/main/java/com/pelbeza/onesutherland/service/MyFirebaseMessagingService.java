/*
 * Receives push messages and turns them into system notifications plus an app-icon badge count.
 * onMessageReceived reads the data map twice. The first pass raises the badge, stores the new
 * count and broadcasts a badge-refresh action, for typed messages other than question, survey,
 * quiz or poll. The second pass dispatches on the exact type value to one of several builders,
 * which share a pattern: an intent to SplashScreenActivity with a "navigateToNotification" extra
 * naming the screen, a PendingIntent, the default channel created on Oreo and later, and a notify
 * call. Separately, a notification payload goes to sendNotification. Most builders post under ID
 * 0, so each replaces the last; image and video use ID 1.
 */
package com.pelbeza.onesutherland.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.SplashScreenActivity;
import com.pelbeza.onesutherland.model.Notification;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Log tag used by the message and debug log calls below.
     */
    private static final String TAG = "MyFirebaseMsgService";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The refreshed token is only logged here; nothing in this class stores it or sends it
        // anywhere.
        Log.d("NEW_TOKEN", "Token refreshed");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();

        if (data != null && data.size() > 0) {
            // This match is case-insensitive. Every typed message except those four types raises
            // the badge, including "FeedbackTrigger" and unknown types that later show no
            // notification. Messages without a type key never touch the badge.
            if (data.containsKey("type") && !data.get("type").equalsIgnoreCase("question") && !data.get("type").equalsIgnoreCase("survey") && !data.get("type").equalsIgnoreCase("quiz") && !data.get("type").equalsIgnoreCase("poll")) {
                try {
                    // Example: a stored count of 4 becomes 5, which is applied to the launcher
                    // icon and saved. The check below skips only when the stored value was
                    // negative, for example -1 becoming 0.
                    int badgeCount = Utility.getBadgeCount(this);
                    badgeCount++;

                    if (badgeCount > 0) {
                        ShortcutBadger.applyCount(this, badgeCount);
                        Utility.setBadgeCount(this, badgeCount);
                    }

                    // Lets any screen registered for the badge action refresh its count while the
                    // app is open.
                    broadcastNotification();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(String.valueOf(e));
                }
            }
        }

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // The second pass matches types exactly, so case matters. For example, "Question" is
        // excluded from the badge by the case-insensitive check above, but matches no branch here,
        // so it shows nothing at all.
        Map<String, String> messageBody = remoteMessage.getData();

        if (messageBody != null && messageBody.size() > 0) {

            if (messageBody.containsKey("type")) {
                if (!messageBody.get("type").equals("FeedbackTrigger")) {

                    if (messageBody.get("type").equals("video")) {
                        // Video and image share one builder; the type string passed in decides
                        // which extras it adds and which screen it opens.
                        sendImageNotification(messageBody, "video");
                    } else if (messageBody.get("type").equals("image")) {
                        sendImageNotification(messageBody, "image");
                    } else if (messageBody.get("type").equals("text")) {
                        sendTextNotification(messageBody);
                    } else if (messageBody.get("type").equals("document")) {
                        // "document" messages use the button builder, which shows an attachment
                        // icon and opens the "button" screen.
                        sendButtonNotification(messageBody);
                    } else if (messageBody.get("type").equals("question")) {
                        sendQuestionNotification(messageBody);
                    } else if (messageBody.get("type").equals("survey")) {
                        sendSurveyNotification(messageBody);
                    } else if (messageBody.get("type").equals("quiz")) {
                        sendQuizNotification(messageBody);
                    } else if (messageBody.get("type").equals("poll")) {
                        sendPollNotification(messageBody);
                    }

                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Data and notification payloads are handled independently, so a message with both can
            // post twice. Because sendNotification also uses ID 0, it replaces a text-style data
            // notification posted just before it.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification());
        }
    }

    private void downloadBitmapFromURL(final Map<String, String> messageBody) {
        // Glide loads the bitmap asynchronously. When it is ready, an image notification is posted
        // for the same message, and that notification fetches its own copy of the picture through
        // IOUtils rather than using this resource.
        Glide.with(this)
                .asBitmap()
                .load(messageBody.get("url"))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        sendImageNotification(messageBody, "image");
                    }
                });
    }

    private void broadcastNotification() {

        try {
            // The intent has no extras; receivers are expected to reread the stored badge count
            // themselves.
            Intent intent = new Intent("com.pelbeza.onesutherland.BADGE_COUNT_FILTER");
            sendBroadcast(intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(e));
        }
    }

    private void sendButtonNotification(Map<String, String> messageBody) {

        try {
            // A Notification model is filled from the data keys message, content and url, stamped
            // with the current local time.
            Notification notification = new Notification();
            notification.setTitle(messageBody.get("message"));
            notification.setContent(messageBody.get("content"));
            notification.setType("button");
            notification.setUrl(messageBody.get("url"));
            notification.setDateTime(getDateTime());

            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra("navigateToNotification", "button");
            // NEW_TASK is required to start an activity from a service context. CLEAR_TASK removes
            // any existing task for the app, so tapping always relaunches from the splash screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // A fixed request code with FLAG_UPDATE_CURRENT means every document notification
            // shares one PendingIntent, and its extras are replaced by those of the most recent
            // one.
            int requestID = 101;
            PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.icon)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.attach))
                            .setContentTitle(messageBody.get("message"))
                            .setContentText(messageBody.get("content"))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody.get("content")))
                            .setContentIntent(contentIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "onesutherland",
                        NotificationManager.IMPORTANCE_DEFAULT);
                // Creating a channel whose ID already exists does not change its importance, so
                // calling this on every notification only has an effect the first time.
                notificationManager.createNotificationChannel(channel);
            }

            // ID 0 is shared with the text, question, survey, quiz, poll and payload
            // notifications, so whichever is posted last is the only one still visible.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(e));
        }
    }

    private void sendTextNotification(Map<String, String> messageBody) {

        try {
            // Same as the document builder except that it sets no URL, uses a "text" type, shows
            // no large icon and uses a time-based request code.
            Notification notification = new Notification();
            notification.setTitle(messageBody.get("message"));
            notification.setContent(messageBody.get("content"));
            notification.setType("text");
            notification.setDateTime(getDateTime());

            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra("navigateToNotification", "text");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Otherwise every time same ID will be given to PendingIntent(), and intet extra value i.e video or image will be overriden.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.icon)
                            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                            .setContentTitle(messageBody.get("message"))
                            .setContentText(messageBody.get("content"))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody.get("content")))
                            .setContentIntent(contentIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "onesutherland",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(e));
        }
    }

    private void sendQuestionNotification(Map<String, String> messageBody) {

        try {
            Notification notification = new Notification();
            notification.setTitle(messageBody.get("message"));
            notification.setContent(messageBody.get("content"));
            // The model is typed "text" even though the tap opens the question screen; only the
            // intent extra below carries "question".
            notification.setType("text");
            notification.setDateTime(getDateTime());

            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra("navigateToNotification", "question");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Keeps the launched task out of the recent-apps list, unlike the text and document
            // paths.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // Otherwise every time same ID will be given to PendingIntent(), and intet extra value i.e video or image will be overriden.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.icon)
                            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                            .setContentTitle(messageBody.get("message"))
                            .setContentText(messageBody.get("content"))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody.get("content")))
                            .setContentIntent(contentIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "onesutherland",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(e));
        }
    }

    private void sendSurveyNotification(Map<String, String> messageBody) {

        try {
            Notification notification = new Notification();
            notification.setTitle(messageBody.get("message"));
            notification.setContent(messageBody.get("content"));
            notification.setType("text");
            notification.setDateTime(getDateTime());

            Intent intent = new Intent(this, SplashScreenActivity.class);
            // Differs from the question builder only in this screen name.
            intent.putExtra("navigateToNotification", "survey");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // Otherwise every time same ID will be given to PendingIntent(), and intet extra value i.e video or image will be overriden.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.icon)
                            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                            .setContentTitle(messageBody.get("message"))
                            .setContentText(messageBody.get("content"))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody.get("content")))
                            .setContentIntent(contentIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "onesutherland",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(e));
        }
    }

    private void sendQuizNotification(Map<String, String> messageBody) {

        try {
            Notification notification = new Notification();
            notification.setTitle(messageBody.get("message"));
            notification.setContent(messageBody.get("content"));
            notification.setType("text");
            notification.setDateTime(getDateTime());

            Intent intent = new Intent(this, SplashScreenActivity.class);
            // Differs from the question builder only in this screen name.
            intent.putExtra("navigateToNotification", "quiz");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // Otherwise every time same ID will be given to PendingIntent(), and intet extra value i.e video or image will be overriden.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.icon)
                            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                            .setContentTitle(messageBody.get("message"))
                            .setContentText(messageBody.get("content"))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody.get("content")))
                            .setContentIntent(contentIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "onesutherland",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(e));
        }
    }

    private void sendPollNotification(Map<String, String> messageBody) {

        try {
            Notification notification = new Notification();
            notification.setTitle(messageBody.get("message"));
            notification.setContent(messageBody.get("content"));
            notification.setType("text");
            notification.setDateTime(getDateTime());

            Intent intent = new Intent(this, SplashScreenActivity.class);
            // Differs from the question builder only in this screen name.
            intent.putExtra("navigateToNotification", "poll");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // Otherwise every time same ID will be given to PendingIntent(), and intet extra value i.e video or image will be overriden.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.icon)
                            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                            .setContentTitle(messageBody.get("message"))
                            .setContentText(messageBody.get("content"))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody.get("content")))
                            .setContentIntent(contentIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "onesutherland",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(e));
        }
    }

    private void sendImageNotification(Map<String, String> messageBody, String type) {

        // This fetch blocks until the image is retrieved; onMessageReceived runs off the main
        // thread, so the block does not freeze the UI.
        Bitmap bitmap = IOUtils.getBitmapfromUrl(messageBody.get("url"));

        Notification notification = new Notification();
        notification.setTitle(messageBody.get("message"));
        notification.setContent(messageBody.get("content"));
        notification.setType(type);
        notification.setDateTime(getDateTime());
        notification.setUrl(messageBody.get("url"));

        // Only the video type reads the separate videourl key; the url key holds the picture shown
        // in the notification.
        if (type.equalsIgnoreCase("video")) {
            notification.setVideoUrl(messageBody.get("videourl"));
        }

        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("navigateToNotification", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The message and url also travel as intent extras so the opened screen can show the media
        // without the model object.
        intent.putExtra("message", messageBody.get("message"));
        intent.putExtra("url", messageBody.get("url"));

        if (type.equalsIgnoreCase("video")) {
            // The intent extra key is "video_url", while the data key it comes from is "videourl".
            intent.putExtra("video_url", messageBody.get("videourl"));
        }

        // Otherwise every time same ID will be given to PendingIntent(), and intet extra value i.e video or image will be overriden.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .setContentTitle(messageBody.get("message"))
                        .setContentText(messageBody.get("content"))
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "onesutherland",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // ID 1 keeps image and video notifications apart from the ID 0 ones: a new image or video
        // replaces the previous one but leaves text-style notifications visible.
        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notification FCM notification payload received.
     */

    private void sendNotification(RemoteMessage.Notification notification) {

        try {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra("navigateToNotification", "text");
            // Unlike the data-message builders there is no NEW_TASK or CLEAR_TASK here. With
            // SINGLE_TOP, a splash activity already at the top of the task receives the intent
            // through onNewIntent instead of being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Otherwise every time same ID will be given to PendingIntent(), and intet extra value i.e video or image will be overriden.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(notification.getTitle())
                            .setContentText(notification.getBody())
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getBody()))
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "onesutherland",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(e));
        }
    }

    private String getDateTime() {
        // Set date and time
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
        Date date = new Date();
        return simpleDateFormat.format(date);
    }
}
