/*
 * Holds a multi-line address with city, county, country, state and postal parts. Every field
 * starts as "", so an unset part reads as empty rather than null.
 */
package com.pelbeza.onesutherland.model;

public class ESSAddress {
    public String address1="";
    public String address2="";
    public String address3="";
    public String address4="";
    public String city="";
    public String county="";
    public String country="";
    public String countryCode="";
    public String stateCode="";
    public String state="";
    public String postal="";
}
