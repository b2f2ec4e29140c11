/*
 * Stand-in for Firebase Instance ID (a cloud service, not rebuilt here): the instance's token is
 * the device token of the FirebaseMessaging stand-in, answered in a completed Task.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(FirebaseMessaging.getInstance().getToken().getResult()));
    }
}
