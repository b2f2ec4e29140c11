/*
 * Describes one session: id, date, capacity, minimum age, vaccine and per-dose availability, with
 * numbers kept as strings. The slots list stays null until it is assigned.
 */
package com.pelbeza.onesutherland.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Sessions implements Serializable {
    public String sessionId;
    public String date;
    public String availableCapacity;
    public String minAgeLimit;
    public String vaccine;
    public ArrayList<String> slots;
    public String availableDose1, availableDose2;
}
