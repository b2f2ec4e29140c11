/*
 * Pairs a key string with a value string for one button.
 */
package com.pelbeza.onesutherland.model;

public class JoeButton {
    public String key;
    public String value;

    public JoeButton(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
