/*
 * Shows one download progress notification through a single shared instance. createNotification
 * must run first: it builds the NotificationCompat builder and fetches the NotificationManager
 * that updateNotification and failDownloadNotification later reuse. On Android 8.0 and up it also
 * registers the silent channel the builder points at. Updates and the failure state are posted
 * under the download service's notification id. deleteNotification cancels that id and this
 * class's own, then drops the shared instance so the next getInstance starts from empty state.
 */
package com.pelbeza.onesutherland.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.service.ApksDownloadIntentService;

public class FileDownloadNotification {

    private static final int NOTIFICATION_ID = 1445;
    /**
     * Set by createNotification and shared by the update, fail and delete calls; stays null until
     * that first call.
     */
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder builder;

    private static FileDownloadNotification instance = null;

    /**
     * Creates the shared object on first use; after deleteNotification it returns a fresh one
     * whose builder is null.
     */
    public static FileDownloadNotification getInstance() {
        if (instance == null)
            instance = new FileDownloadNotification();

        return instance;
    }

    public Notification createNotification(Context context) {
        String channelId = context.getString(R.string.default_notification_channel_id);
        Notification notification = null;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSound(null);
        notification = builder.build();
        // The channel is created after build, but the builder already carries its id, so the
        // notification is bound to that channel when posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "exampleapp", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("desc");
            notificationChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        return notification;
    }

    public void updateNotification(String downloadSize, String title) {
        try {
            if (builder != null) {
                // downloadSize must be a whole-number percentage: "42" gives the text "42%" and a
                // bar at 42 of 100. A non-number throws NumberFormatException, which the catch
                // below logs.
                builder.setContentText(downloadSize + "%")
                        .setContentTitle(title)
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setOngoing(true)
                        .setProgress(100, Integer.parseInt(downloadSize), false);
                mNotificationManager.notify(ApksDownloadIntentService.NOTIFICATION_ID, builder.build());
            } else {
                deleteNotification();
            }
        } catch (Exception e) {
            Log.e("Error...Notification.", e.getMessage() + ".....");
            e.printStackTrace();
        }
    }

    public void failDownloadNotification(String title) {
        Log.e("downloadsize", "failed notification...");
        if (builder != null) {
            // Reuses the same builder, so progress set by earlier updates stays on it; only the
            // text, icon and dismiss behaviour change.
            builder.setContentText("Failed")
                    .setContentTitle(title)
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setOngoing(false)
                    .setAutoCancel(true);
            mNotificationManager.notify(ApksDownloadIntentService.NOTIFICATION_ID, builder.build());
        } else {
            deleteNotification();
        }
    }

    public void deleteNotification() {
        // An instance made after an earlier delete has no manager until createNotification runs.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(ApksDownloadIntentService.NOTIFICATION_ID);
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
        instance = null;
    }
}
