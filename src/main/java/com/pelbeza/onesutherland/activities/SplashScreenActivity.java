/*
 * Splash screen that decides where a launch goes. onCreate stores any "navigateToNotification"
 * extra and clears the saved login when required identifiers are blank or hold the text "null". A
 * logged-in user is then asked to confirm the device credential; other users go straight to
 * checkLogin. Results come back through onActivityResult, keyed by the two request codes, and
 * every accepted path ends in checkLogin. checkLogin waits two seconds, hands the stored
 * notification target to SessionManager and closes this screen. A separate storage-permission path
 * starts the APK download service with url and version.
 */
package com.pelbeza.onesutherland.activities;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.permissionutils.PermissionsManager;
import com.pelbeza.onesutherland.permissionutils.PermissionsResultAction;
import com.pelbeza.onesutherland.service.ApksDownloadIntentService;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.SessionManager;
import com.pelbeza.onesutherland.utils.Utility;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Request codes that let onActivityResult tell the security-settings screen apart from the
     * credential prompt.
     */
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;
    private static final int LOCK_REQUEST_CODE = 221;
    private SessionManager session;
    private LinearLayout updateContainer;
    private ProgressBar progressBar;
    private TextView downloadSize;
    private TextView mainMessage;
    private TextView bottomMessage;
    /**
     * Static, so the value outlives this activity instance; checkLogin clears it once it has been
     * handed to the session.
     */
    private static String navigateToNotification = "";
    /**
     * version and url are passed to ApksDownloadIntentService once storage permission is granted.
     */
    private String version;
    private String cVersion;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        try{
            updateContainer = (LinearLayout) findViewById(R.id.updateContainer);
            mainMessage = (TextView) findViewById(R.id.mainMessage);
            progressBar = (ProgressBar) findViewById(R.id.progress);
            bottomMessage = (TextView) findViewById(R.id.bottomMessage);
            downloadSize = (TextView) findViewById(R.id.count);

            if(getIntent().getExtras() != null) {
                if(getIntent().getExtras().containsKey("navigateToNotification")){
                    navigateToNotification = getIntent().getExtras().getString("navigateToNotification");
                    getIntent().setAction("");
                }
            }
            session = new SessionManager(getApplicationContext());
            // Drop the stored login when required identifiers are missing for this employee type
            if(Utility.getEmployeeType(this).equals("existing_employee") || Utility.getEmployeeType(this).equals("sso_employee")){
                // Comparing against "null" as well as "" also treats a stored literal text such as
                // "NULL" as missing. For these two employee types the email ID is required too.
                if(Utility.getNTLogin(this).equals("") || Utility.getNTLogin(this).equalsIgnoreCase("null") || Utility.getEmailID(this).equals("") || Utility.getEmailID(this).equalsIgnoreCase("null") || Utility.getEmpID(this).equals("") || Utility.getEmpID(this).equalsIgnoreCase("null")){
                    session.clearLogin();
                }
            } else {
                // Other employee types need only the NT login and the employee ID.
                if(Utility.getNTLogin(this).equals("") || Utility.getNTLogin(this).equalsIgnoreCase("null") || Utility.getEmpID(this).equals("") || Utility.getEmpID(this).equalsIgnoreCase("null")){
                    session.clearLogin();
                }
            }

            if(session.isLoggedIn()){
                authenticateApp();
            } else {
                checkLogin();
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    private void checkPermission() {
        // PermissionsManager reports the outcome through onGranted or onDenied only after
        // onRequestPermissionsResult forwards the system result to it.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                ApksDownloadIntentService.startService(getApplicationContext(), url, version);
            }

            @Override
            public void onDenied() {
                Toast.makeText(getApplicationContext(),"You must allow permission for update your app.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try{
            // Forwarding the result here is what triggers the callbacks registered in
            // checkPermission.
            PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

    }

    private void checkLogin() {
        // The Handler posts to the looper of the thread that creates it, so run executes on the
        // main thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                session.checkLogin(navigateToNotification);
                // Cleared so that a later splash launch without the extra does not reuse an old
                // notification target.
                navigateToNotification = "";
                finish();
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Offers three choices. "Enable" opens the system security settings, and the result comes back
     * with SECURITY_SETTING_REQUEST_CODE. "Later" continues to login without saving anything.
     * "Don't ask again" saves false, so authenticateApp skips this dialog from then on.
     */
    private void showDialogToConfirm(){
        AlertBox builder = new AlertBox(this);
        builder.setMessage("Confirm", "Do you want to enable device security?")
                .setConfirmText("Enable")
                .setCancelText("Later")
                .setNeutralText("Don't ask again")
                .setConfirmListener(new AlertBox.BoxInterface() {
                    @Override
                    public void clickListener(AlertBox box) {
                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        try{
                            startActivityForResult(intent, SECURITY_SETTING_REQUEST_CODE);

                        }catch (Exception e){
                            // If the settings screen cannot be opened, only the message text
                            // changes and no navigation happens from this branch.
                            mainMessage.setText(getResources().getString(R.string.setting_label));
                        }
                    }
                })
                .setCancelListener(new AlertBox.BoxInterface() {
                    @Override
                    public void clickListener(AlertBox box) {
                        checkLogin();
                    }
                })
                .setNeutralListener(new AlertBox.BoxInterface() {
                    @Override
                    public void clickListener(AlertBox box) {
                        Utility.setSecurityPopup(SplashScreenActivity.this, false);
                        checkLogin();
                    }
                })
                .show();
    }

    private void authenticateApp() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // The credential prompt is used on API 21 and above; older devices go straight to login.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = km.createConfirmDeviceCredentialIntent(getResources().getString(R.string.unlock), getResources().getString(R.string.confirm_pattern));
            // If the prompt cannot be started, the user sees the security dialog while the saved
            // preference still allows it; otherwise the flow continues to login.
            try{
                startActivityForResult(intent, LOCK_REQUEST_CODE);
            }catch (Exception e){
                if(Utility.getSecurityPopup(this)){
                    showDialogToConfirm();
                } else{
                    checkLogin();
                }
            }
        } else {
            checkLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCK_REQUEST_CODE) {
            // Any result other than RESULT_OK, including the user backing out, shows a toast and
            // closes the app without reaching login.
            if (resultCode == RESULT_OK) {
                checkLogin();
            } else {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.unlock_failed),Toast.LENGTH_SHORT).show();
                finish();
            }
        }else if (requestCode == SECURITY_SETTING_REQUEST_CODE){
            // Both branches continue to login; only the toast differs, depending on whether a
            // secure lock now exists.
            if(isDeviceSecure()){
                Toast.makeText(this, getResources().getString(R.string.device_is_secure), Toast.LENGTH_SHORT).show();
                checkLogin();
            }else{
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.security_device_cancelled),Toast.LENGTH_SHORT).show();
                checkLogin();
            }
        }
    }

    private boolean isDeviceSecure(){
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Below API 16 this returns false without asking the KeyguardManager.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && keyguardManager.isKeyguardSecure();
    }

}
