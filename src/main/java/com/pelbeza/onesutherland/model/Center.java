package com.pelbeza.onesutherland.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so every field type, including Vaccine and Sessions in the lists, must stay
 * Serializable too.
 */
public class Center implements Serializable {
    public String centerID;
    public String name;
    public String address;
    public String stateName;
    public String districtName;
    public String blockName;
    public String pinCode;
    public String from;
    public String to;
    public String latLong;
    public String feeType;
    public ArrayList<Vaccine> vaccineList;
    public ArrayList<Sessions> sessionsList;
    public boolean isExpanded = false;
}
