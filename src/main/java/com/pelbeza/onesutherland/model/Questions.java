/*
 * Holds one asked question with its author, subject, text and time. The answers list stays null
 * until it is assigned.
 */
package com.pelbeza.onesutherland.model;

import java.util.ArrayList;

public class Questions {

    public String empID;
    public String subject;
    public String description;
    public String dateTime;
    public String id;
    public boolean isExpanded;

    public ArrayList<Answer> answers;
}
