/*
 * Holds one declaration component; isOpted defaults to the string "false" and childrenCode
 * defaults to the string "0".
 */
package com.pelbeza.onesutherland.model;

public class DeclarationComponent {

    public String componentCode;
    public String componentName;
    public String isOpted = "false";
    public String childrenCode = "0";

}
