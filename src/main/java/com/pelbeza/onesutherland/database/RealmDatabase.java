package com.pelbeza.onesutherland.database;

import com.pelbeza.onesutherland.model.Notification;

import io.realm.RealmResults;

/**
 * The app's notification store: keeps the notifications in memory for the run, in insertion
 * order.
 */
public class RealmDatabase {

    private static RealmDatabase instance;
    private final RealmResults<Notification> notifications = new RealmResults<>();

    public static synchronized RealmDatabase getInstance() {
        if (instance == null) {
            instance = new RealmDatabase();
        }
        return instance;
    }

    public synchronized void insertNotification(Notification notification) {
        notifications.add(notification);
    }

    /**
     * A copy, so callers may read it while new notifications come in.
     */
    public synchronized RealmResults<Notification> getAllNotifications() {
        RealmResults<Notification> result = new RealmResults<>();
        result.addAll(notifications);
        return result;
    }

    public synchronized void deleteAllNotification() {
        notifications.clear();
    }
}
