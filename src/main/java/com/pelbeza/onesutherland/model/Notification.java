package com.pelbeza.onesutherland.model;

import io.realm.RealmObject;

public class Notification  extends RealmObject {
    public int id;
    public String dateTime;
    public String originalTime;
    public String type;
    public String title;

    /**
     * Only videoUrl has a default: empty text instead of null.
     */
    public String videoUrl = "";

    public String content;
    public String url;
    public String okBtnText;
    public String cancelBtnText;

    /**
     * Realm needs a public no-argument constructor to build objects from stored rows.
     */
    public Notification() {

    }
}
