/*
 * Holds a named entry with a PDF url and an icon string.
 */
package com.pelbeza.onesutherland.model;

public class Security {

    public String name, pdfUrl, icon;

    public Security(String name, String pdfUrl, String icon) {
        this.name = name;
        this.pdfUrl = pdfUrl;
        this.icon = icon;
    }

    /**
     * Leaves name, pdfUrl and icon null.
     */
    public Security() {
    }
}
