/*
 * Holds a vaccine's name and its fee as strings.
 */
package com.pelbeza.onesutherland.model;

import java.io.Serializable;

public class Vaccine implements Serializable {
    public String fee;
    public String vaccineName;
}
