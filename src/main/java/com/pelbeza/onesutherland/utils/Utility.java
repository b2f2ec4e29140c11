/*
 * Gives typed get and set pairs for the signed-in employee's profile, tokens and a few app flags,
 * each stored under a fixed string key through SharedPreferencesUtils. Getters pass a default for
 * absent keys: empty string, false, 0 or 0L, or true for the security popup. They cast the stored
 * Object back, so a key must be written with the type its getter casts to, or the cast throws
 * ClassCastException. SessionManager.clearLogin resets most string fields to empty and the token
 * expiry to 0L through these setters.
 */
package com.pelbeza.onesutherland.utils;

import android.content.Context;

public class Utility {

    /**
     * Key spelling differs across pairs (camelCase here, an emp_ prefix further down); a setter
     * and its getter only meet because both use the identical literal.
     */
    public static void setEmpID(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "employeeID", value);
    }

    /**
     * Returns an empty string when no ID is stored, which is also the value logout writes.
     */
    public static String getEmpID(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "employeeID", "");
    }

    public static void setEmpName(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "employeeName", value);
    }

    public static String getEmpName(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "employeeName", "");
    }

    public static void setFacility(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "facility", value);
    }

    public static String getFacility(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "facility", "");
    }

    public static void setCountryCode(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "countryCode", value);
    }

    public static String getCountryCode(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "countryCode", "");
    }

    public static void setProgram(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "programName", value);
    }

    public static String getProgram(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "programName", "");
    }

    public static void setNTLogin(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "ntLogin", value);
    }

    public static String getNTLogin(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "ntLogin", "");
    }

    /**
     * Stored as a string; SessionManager clears it to empty on logout, together with deleting the
     * stored notifications.
     */
    public static void setLastNotificationTime(Context context, String value){
        SharedPreferencesUtils.setParam(context, "lastNotificationTime", value);
    }
    public static String getLastNotificationTime(Context context){
        return (String) SharedPreferencesUtils.getParam(context, "lastNotificationTime", "");
    }

    /**
     * Only ever writes true; nothing in this class sets the flag back to false.
     */
    public static void setIsDatabaseCleared(Context context){
        SharedPreferencesUtils.setParam(context, "databaseCleared", true);
    }

    /**
     * Reads false until setIsDatabaseCleared has run once.
     */
    public static boolean IsDatabaseCleared(Context context) {
        return (boolean) SharedPreferencesUtils.getParam(context, "databaseCleared", false);
    }

    /**
     * Cast to int, so the value must have been written through setBadgeCount with an int; 0 when
     * unset.
     */
    public static int getBadgeCount(Context context) {
        return (int) SharedPreferencesUtils.getParam(context, "badgeCount", 0);
    }
    public static void setBadgeCount(Context context, int value){
        SharedPreferencesUtils.setParam(context, "badgeCount", value);
    }
    public static String getEmployeeType(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "employeeType", "");
    }

    public static void setEmployeeType(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "employeeType", value);
    }

    /**
     * employeeLevel is not among the fields clearLogin resets, so it survives logout.
     */
    public static String getEmployeeLevel(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "employeeLevel", "");
    }

    public static void setEmployeeLevel(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "employeeLevel", value);
    }

    public static void setEmailID(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "emp_emailID", value);
    }

    public static String getEmailID(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "emp_emailID", "");
    }

    public static void setDesignation(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "emp_designation", value);
    }

    public static String getDesignation(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "emp_designation", "");
    }

    public static void setCountryName(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "emp_country_name", value);
    }

    public static String getCountryName(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "emp_country_name", "");
    }

    public static void setPhoneNumber(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "emp_phone_number", value);
    }

    public static String getPhoneNumber(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "emp_phone_number", "");
    }

    public static void setSOSLocationID(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "sos_location_id", value);
    }

    public static String getSOSLocationID(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "sos_location_id", "");
    }

    public static void setUserPhoto(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "user_photo", value);
    }

    public static String getUserPhoto(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "user_photo", "");
    }

    /**
     * Defaults to true, unlike the other flags, so the popup counts as enabled until
     * setSecurityPopup(false) is stored.
     */
    public static boolean getSecurityPopup(Context context) {
        return (boolean) SharedPreferencesUtils.getParam(context, "security_pop_up", true);
    }

    public static void setSecurityPopup(Context context, boolean value) {
        SharedPreferencesUtils.setParam(context, "security_pop_up", value);
    }

    public static void setEmergencyContact(Context context, String value){
        SharedPreferencesUtils.setParam(context, "emergency_contact", value);
    }

    public static String getEmergencyContact(Context context){
        return (String) SharedPreferencesUtils.getParam(context, "emergency_contact","");
    }

    public static void setEssToken(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "ess_token", value);
    }

    public static String getEssToken(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "ess_token", "");
    }

    public static void setNTPass(Context context, String value) {
        SharedPreferencesUtils.setParam(context, "nt_pass", value);
    }

    public static String getNTPass(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "nt_pass", "");
    }

    /**
     * Written as a long, and getTokenExpiryTime casts it back with (long), so storing an int under
     * this key would break the read. Logout resets it to 0L.
     */
    public static void setTokenExpiryTime(Context context, long value) {
        SharedPreferencesUtils.setParam(context, "token_expiry", value);
    }

    /**
     * Returns 0L when no expiry has been stored, the same value logout writes.
     */
    public static long getTokenExpiryTime(Context context) {
        return (long) SharedPreferencesUtils.getParam(context, "token_expiry", 0L);
    }
}
