/*
 * Holds one declaration entry with its codes, reference number and employee id. The amount list
 * starts empty, never null, and takes amounts as strings.
 */
package com.pelbeza.onesutherland.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EightyC implements Serializable {

    public String componentCode;
    public String componentName;
    public String decDetailSlCode;
    public String decSlCode;
    public String referenceNo;
    public String empId;
    public ArrayList<String> amount = new ArrayList<>();

}
