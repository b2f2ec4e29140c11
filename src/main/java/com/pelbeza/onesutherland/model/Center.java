package com.pelbeza.onesutherland.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so every field type, including Vaccine and Sessions in the lists, must stay
 * Serializable too.
 */
public class Center implements Serializable, Cloneable {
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

    /**
     * A copy of this center that shows only the given sessions; this center keeps all of its own.
     */
    public Center withSessions(ArrayList<Sessions> sessions) {
        try {
            Center copy = (Center) clone();
            copy.sessionsList = sessions;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
