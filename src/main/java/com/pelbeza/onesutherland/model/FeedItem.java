/*
 * Holds one feed post: text fields for its media, author picture, time, link and type, plus a flag
 * for whether it is liked.
 */
package com.pelbeza.onesutherland.model;

public class FeedItem {
    public String id;
    public String name;
    public String status;
    public String image_url;
    public String video_url;
    public String profilePic;
    public String timeStamp;
    public String url;
    public String type;
    public boolean isLiked;
}
