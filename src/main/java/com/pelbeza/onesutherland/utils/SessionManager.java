package com.pelbeza.onesutherland.utils;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.activities.LoginActivity;
import com.pelbeza.onesutherland.database.RealmDatabase;

public class SessionManager {

    public static final String IS_LOGIN = "IsLoggedIn";
    private static final String IS_SESSION_CREATED = "IsSessionCreated";
    private static final String KEY_PHONE = "phone";
    // Context
    private final Context _context;

    // Constructor
    public SessionManager(Context context) {
        this._context = context;

    }

    //Create login session
    public void createLoginSession() {

        SharedPreferencesUtils.setParam(_context, IS_LOGIN, true);
        SharedPreferencesUtils.setParam(_context, IS_SESSION_CREATED, true);
    }

    //Check login method will check user login status
    //if false it will navigate user to login page
    //else can navigate login user to dashboard activity

    public void checkLogin(String navigateToNotification) {
        // Check login status
        if (!this.isLoggedIn()) {
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LoginActivity.class);
            // Closing all the activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting Login Activity
            _context.startActivity(i);
        } else {
            // user can login dashboard activity  here user will be logged in
            Intent intent = new Intent(_context, DashboardActivity.class);
            intent.putExtra("navigateToNotification", navigateToNotification);
            SharedPreferencesUtils.setParam(_context, IS_SESSION_CREATED, false);
            // Closing all the activities
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting Dashboard Activity
            _context.startActivity(intent);
        }
    }

    //Clear session details
    public void logoutUser() {
        // Clearing all user data from Shared Preferences
        clearLogin();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Starting Login Activity
        _context.startActivity(i);
    }

    public void clearLogin() {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(Utility.getFacility(_context).replace(" ", "").replace("-", "").replace(".", ""));
            FirebaseMessaging.getInstance().unsubscribeFromTopic(Utility.getCountryCode(_context).replace(" ", "").replace("-", "").replace(".", ""));
            FirebaseMessaging.getInstance().unsubscribeFromTopic("sutherland_AllSutherland");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("loa_employee");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("sso_employee");
            FirebaseMessaging.getInstance().unsubscribeFromTopic(Utility.getProgram(_context).replace(" ", "").replace("-", "").replace(".", ""));
            Utility.setEmpID(_context, "");
            Utility.setEmpName(_context, "");
            Utility.setFacility(_context, "");
            Utility.setCountryCode(_context, "");
            Utility.setProgram(_context, "");
            Utility.setNTLogin(_context, "");
            Utility.setNTPass(_context, "");
            Utility.setEmployeeType(_context, "");
            Utility.setEmailID(_context, "");
            Utility.setDesignation(_context, "");
            Utility.setCountryName(_context, "");
            Utility.setPhoneNumber(_context, "");
            Utility.setUserPhoto(_context, "");
            Utility.setEmergencyContact(_context, "");
            Utility.setSOSLocationID(_context, "");
            Utility.setEssToken(_context, "");
            Utility.setTokenExpiryTime(_context, 0L);
            try {
                RealmDatabase.getInstance().deleteAllNotification();
                Utility.setLastNotificationTime(_context,"");
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().log(e.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferencesUtils.setParam(_context, IS_LOGIN, false);
    }

    public boolean isLoggedIn() {
        return (boolean) SharedPreferencesUtils.getParam(_context, IS_LOGIN, false);
    }
}
