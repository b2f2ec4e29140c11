/*
 * Stores one notification as a Realm object: times, type, title, text, links and button labels.
 * The realmGet$ and realmSet$ pairs and the plain setters read and write the same public fields,
 * so either path changes the same stored values.
 */
package com.pelbeza.onesutherland.model;

import io.realm.RealmObject;

public class Notification  extends RealmObject {
    public int id;
    public String dateTime;
    public String originalTime;
    public String type;
    public String title;

    /**
     * Starts as "" rather than null, unlike the other strings.
     */
    public String videoUrl = "";

    public String content;
    public String url;
    public String okBtnText;
    public String cancelBtnText;

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public Notification() {

    }

    /**
     * Each accessor touches only its field, so setting id through it changes nothing else.
     */
    public void realmSet$id(int id) { this.id = id; }
    public String realmGet$dateTime() { return dateTime; }
    public void realmSet$dateTime(String dateTime) { this.dateTime = dateTime; }
    public String realmGet$originalTime() { return originalTime; }
    public void realmSet$originalTime(String originalTime) { this.originalTime = originalTime; }
    public String realmGet$type() { return type; }
    public void realmSet$type(String type) { this.type = type; }
    public String realmGet$title() { return title; }
    public void realmSet$title(String title) { this.title = title; }
    public String realmGet$videoUrl() { return videoUrl; }
    public void realmSet$videoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String realmGet$content() { return content; }
    public void realmSet$content(String content) { this.content = content; }
    public String realmGet$url() { return url; }
    public void realmSet$url(String url) { this.url = url; }
    /**
     * These setters write the same fields as the realmSet$ methods above.
     */
    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setType(String type) { this.type = type; }
    public void setUrl(String url) { this.url = url; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
}
