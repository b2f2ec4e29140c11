/*
 * Holds a year, a month name and a month number, all as strings.
 */
package com.pelbeza.onesutherland.model;

public class Period {
    public String year = "", month = "", month_in_number ="";

    /**
     * This is the only constructor, so the "" initializers are always overwritten, even by null
     * arguments.
     */
    public Period(String year, String month, String month_in_number) {
        this.year = year;
        this.month = month;
        this.month_in_number = month_in_number;
    }
}
