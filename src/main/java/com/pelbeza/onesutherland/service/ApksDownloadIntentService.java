/*
 * Downloads an app package in the background and reports each stage through broadcasts. A caller
 * uses the static startService to queue an intent carrying a URL and a version, but only when a
 * check finds this service not already running. onHandleIntent then runs on the IntentService
 * worker thread: it checks connectivity, promotes the service to the foreground with a download
 * notification, and passes control to startApkDownload. That method prepares the target directory
 * and file, then calls IOUtils.downloadFile with a listener. The listener's callbacks update a
 * shared-preferences flag, the notification, and UPDATE_APK broadcasts whose status extra is
 * started, on_going, finished, error or stopped.
 */
package com.pelbeza.onesutherland.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.utils.FileDownloadNotification;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.SharedPreferencesUtils;

import java.io.File;

public class ApksDownloadIntentService extends IntentService {

    /**
     * These fields hold the values read from the intent being handled, and each call to
     * onHandleIntent overwrites them; defaults are applied to them there.
     */
    String downloadURL = "";
    String downloadVersion = "";

    /**
     * Identifier passed to startForeground; the download notification posted under it stays until
     * stopForeground(true) removes it.
     */
    public static final int FOREGROUND_ID = 1440;
    public static final int NOTIFICATION_ID = 1441;

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    public ApksDownloadIntentService() {
        super("ApksDownloadIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The super call is what queues the intent for onHandleIntent on the worker thread. Its
        // return value is replaced by START_NOT_STICKY, so if the process is killed the system
        // does not recreate the service to redeliver an unfinished download.
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    public static void startService(Context context, String downloadUrl, String downloadVersion) {
        // A call made while a download is running is dropped rather than queued, so its URL and
        // version never reach onHandleIntent.
        if (!IOUtils.isMyServiceRunning(context, ApksDownloadIntentService.class)) {
            Intent intent = new Intent(context, ApksDownloadIntentService.class);
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("downloadVersion", downloadVersion);
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read here, on the worker thread, so each queued start downloads its own address and version.
        downloadURL = intent.getStringExtra("downloadUrl");
        downloadVersion = intent.getStringExtra("downloadVersion");

        // When offline, nothing is downloaded and the service never enters the foreground;
        // receivers get a status of "error" with a readable detail message instead.
        if (IOUtils.isConnectedToInternet(this)) {

            // Enter the foreground before the long blocking download so the system treats the
            // worker as user-visible work while it runs.
            startForeground(FOREGROUND_ID, FileDownloadNotification.getInstance().createNotification(getApplicationContext()));

            try {
                // An empty URL falls back to a built-in default address.
                downloadURL = downloadURL.equals("") ? "https://downloads.example/apk/app.apk" : downloadURL;
                downloadVersion = downloadVersion.equals("") ? "" : downloadVersion;
                startApkDownload(downloadURL, downloadVersion);

                // This runs after startApkDownload returns, and downloadFile blocks until it
                // returns a result. Because startApkDownload catches its own exceptions, the
                // notification is removed here in both the success and failure cases.
                stopForeground(true);
                stopSelf();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(String.valueOf(e));
            }


        } else {
            Intent errorIntent = new Intent("com.pelbeza.onesutherland.UPDATE_APK");
            errorIntent.putExtra("status", "error");
            errorIntent.putExtra("error_details", "Check your internet connection");
            this.sendBroadcast(errorIntent);
        }
    }

    private void startApkDownload(String downloadURL, final String downloadVersion) {

        try {
            // A single intent is reused for every callback, so its extras accumulate: a
            // "percentage" set during progress is still present on the later finished or error
            // broadcast.
            final Intent apkUpdateIntent = new Intent("com.pelbeza.onesutherland.UPDATE_APK");

            // A URL without ".apk" anywhere in it skips the whole download, and no status
            // broadcast is sent.
            if (downloadURL.contains(".apk")) {
                File downloaddir = new File(IOUtils.getDownloadDirectory());
                if (!downloaddir.exists()) {
                    downloaddir.mkdirs();
                }

                // The file path depends on the version, so each version gets its own file. Any
                // earlier file at that path is deleted first so the download starts from empty.
                String downloadFilePath = IOUtils.getDownloadFilePath(downloadVersion);

                File downloadFile = new File(downloadFilePath);
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }

                boolean isDownloaded = IOUtils.downloadFile(downloadURL, downloadFilePath, new IOUtils.DownloadListener() {
                    @Override
                    public void downloadStarted() {
                        super.downloadStarted();

                        // apkUpdateStatus is true only while a download is in progress; both
                        // downloadFinished and stopDownload set it back to false.
                        SharedPreferencesUtils.setParam(ApksDownloadIntentService.this, "apkUpdateStatus", true);
                        apkUpdateIntent.putExtra("status", "started");
                        sendBroadcast(apkUpdateIntent);
                    }

                    @Override
                    public void downloadFinished(Exception cause) {
                        super.downloadFinished(cause);

                        SharedPreferencesUtils.setParam(ApksDownloadIntentService.this, "apkUpdateStatus", false);
                        if (cause != null) {
                            // A non-null cause means failure: the notification is marked failed
                            // and the cause's text goes out as error_details.
                            FileDownloadNotification.getInstance().failDownloadNotification("OneSutherland.apk - V" + downloadVersion);
                            apkUpdateIntent.putExtra("status", "error");
                            apkUpdateIntent.putExtra("error_details", cause.toString());
                        } else {
                            // On success the notification is briefly set to 100 before it is
                            // deleted.
                            FileDownloadNotification.getInstance().updateNotification("100", "OneSutherland.apk - V" + downloadVersion);
                            FileDownloadNotification.getInstance().deleteNotification();
                            apkUpdateIntent.putExtra("status", "finished");
                        }
                        sendBroadcast(apkUpdateIntent);
                    }

                    @Override
                    public boolean stopDownload() {

                        SharedPreferencesUtils.setParam(ApksDownloadIntentService.this, "apkUpdateStatus", false);
                        apkUpdateIntent.putExtra("status", "stopped");
                        sendBroadcast(apkUpdateIntent);
                        // The value the superclass returns is passed back unchanged. The
                        // preference reset and the "stopped" broadcast happen on every call,
                        // whatever that value is.
                        return super.stopDownload();
                    }

                    @Override
                    public void updateProgress(long progress) {
                        // Progress is shown as text in the notification and also sent to receivers
                        // as a long "percentage" extra.
                        FileDownloadNotification.getInstance().updateNotification(String.valueOf(progress), "OneSutherland.apk - V" + downloadVersion);

                        apkUpdateIntent.putExtra("status", "on_going");
                        apkUpdateIntent.putExtra("percentage", progress);
                        sendBroadcast(apkUpdateIntent);
                    }
                });
                // The version string itself is the preference key, with the value "downloaded", so
                // later code can look up by version whether its file is complete.
                if (isDownloaded)
                    SharedPreferencesUtils.setParam(ApksDownloadIntentService.this, downloadVersion, "downloaded");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(e));
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service; clients cannot bind to it.
        return null;
    }

}
