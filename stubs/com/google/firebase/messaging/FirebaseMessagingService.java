/*
 * Stand-in for Firebase Cloud Messaging's service base class (a cloud push service, not rebuilt
 * here): a plain Service whose subclass overrides onMessageReceived and onNewToken. Whoever
 * delivers a push (a host or a test) builds a RemoteMessage and calls onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called for each push message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the device token changes. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
