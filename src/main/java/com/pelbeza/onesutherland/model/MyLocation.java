/*
 * Holds a named place as a longitude and latitude in doubles, both 0.0 until set.
 */
package com.pelbeza.onesutherland.model;

public class MyLocation {

    public String locationName;
    public double longitude;
    public double latitude;
}
