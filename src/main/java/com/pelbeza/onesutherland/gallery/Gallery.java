/*
 * Serializable record of public string fields plus a string list, which GalleryActivity fills with
 * image URLs; instances travel between the gallery screens in intent extras.
 */
package com.pelbeza.onesutherland.gallery;

import java.io.Serializable;
import java.util.ArrayList;

public class Gallery implements Serializable {

    public String galleryName;
    public String createdTime;
    public String videoUrl;
    public String description;
    public String authorName;
    public String videoThumbnail;

    public ArrayList<String> galleryList;
}
