/*
 * Holds one reply to a question: its text, author, reply time and author type.
 */
package com.pelbeza.onesutherland.model;

public class Answer {
    public String answer;
    public String repliedBy;
    public String repliedOn;
    public String userType;
}
