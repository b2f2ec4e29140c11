/*
 * Holds one letter record for an employee, with its date, record id, url and title.
 */
package com.pelbeza.onesutherland.model;

public class Letter {
    public String empID, empName, date, recordID, url, title;
}
