/*
 * Pairs a code with a display name; toString returns only the name, so wherever the object is
 * shown as text, the name appears.
 */
package com.pelbeza.onesutherland.model;

public class Area {
    public String name_code;
    public String name;

    public Area(String name_code, String name) {
        this.name_code = name_code;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
