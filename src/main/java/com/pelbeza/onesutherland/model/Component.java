/*
 * Holds a titled item for display, with a subtitle, an amount, an int icon, an optional bitmap and
 * an int active flag.
 */
package com.pelbeza.onesutherland.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Component implements Serializable {

    public String title = "", subTitle = "", amount = "";
    public int icon;
    /** Not serialized: a Bitmap cannot be, so a passed or saved copy arrives without it. */
    public transient Bitmap imagePath = null;
    public int isActive;

    public Component() {
    }

    /**
     * Sets the icon and active flag, so amount stays "" and imagePath stays null.
     */
    public Component(String title, String subTitle, int icon, int isActive) {
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
        this.isActive = isActive;
    }

    /**
     * Sets the amount and bitmap, so icon and isActive stay 0.
     */
    public Component(String title, String subTitle, String amount, Bitmap imagePath) {
        this.title = title;
        this.subTitle = subTitle;
        this.amount = amount;
        this.imagePath = imagePath;
    }
}
