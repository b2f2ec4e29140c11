/*
 * Holds one job posting's text details, with an expanded flag that starts false.
 */
package com.pelbeza.onesutherland.model;

public class JobDetail {
    public String title, description, applyLink, udf, workLocation, level, contestValue, city, state, country;
    public boolean isExpanded = false;
}
