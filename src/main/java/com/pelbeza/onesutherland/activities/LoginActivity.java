/*
 * Shows the sign-in screen and turns a typed ID and password into a stored employee session.
 * Signing in first fetches a Firebase Cloud Messaging token. On API levels above 22 it then makes
 * sure READ_PHONE_STATE is granted, and only after that does loginService post the credentials and
 * device data. On a status code of "1", the returned employee fields are saved through
 * SessionManager and Utility, and DashboardActivity starts in a new task. Two LOA employee
 * buttons, one from the layout and one built in onCreate, use the same explain-then-request
 * permission dialog. onRequestPermissionsResult passes the system's answers on to
 * PermissionsManager.
 */
package com.pelbeza.onesutherland.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.permissionutils.PermissionsManager;
import com.pelbeza.onesutherland.permissionutils.PermissionsResultAction;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.SessionManager;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both fields are read twice: trimmed when the request is built, and loginID again in the
     * success callback, where its value at that moment is stored as the NT login.
     */
    EditText loginID, password;
    Button signIn;
    Button loaEmployee, sso_login;
    TextView applyJob;
    CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window background is set before setContentView, so the gradient shows behind the
        // inflated layout.
        window.setBackgroundDrawableResource(R.drawable.bg_gradient);
        setContentView(R.layout.activity_login);


        loginID = findViewById(R.id.loginID);
        password = findViewById(R.id.password);
        signIn = findViewById(R.id.email_sign_in_button);
        applyJob = findViewById(R.id.applyJob);
        loaEmployee = findViewById(R.id.loa_employee);
        loaEmployee.setOnClickListener(this);
        sso_login = findViewById(R.id.sso_login);
        sso_login.setOnClickListener(this);
        checkBox = findViewById(R.id.checkbox);
        signIn.setOnClickListener(this);
        // Underlined text button that opens the LOA employee screen
        Button btn = new Button(this);

        // Clearing the background leaves only the styled text, so the button reads as a link next
        // to the apply-job text.
        btn.setBackground(null);
        btn.setText(getString(R.string.loa_employees));
        btn.setTextSize(12);
        btn.setAllCaps(false);
        btn.setTextColor(ContextCompat.getColor(this, R.color.white));
        // OR-ing onto the current flags adds the underline and keeps the paint flags the button
        // already has.
        btn.setPaintFlags(btn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btn.setTypeface(btn.getTypeface(), Typeface.BOLD);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission check comes before the API check. So with the permission already
                // held, the activity opens at once on any API level.
                if (!PermissionsManager.getInstance().hasPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                    // Runtime permission prompts exist from API 23 (above 22). On older devices
                    // LOAEmployeeActivity opens without asking.
                    if (android.os.Build.VERSION.SDK_INT > 22) {
                        // The explanation dialog comes before the system prompt. Cancel only
                        // closes it, so the user stays on the login screen.
                        new AlertBox(LoginActivity.this).setMessage("READ_PHONE_STATE permission", "Allow an application to read unique ID of phone device")
                                .setConfirmText("ok")
                                .setConfirmListener(new AlertBox.BoxInterface() {
                                                        @Override
                                                        public void clickListener(final AlertBox alertBox) {
                                                            // The system's grant or denial comes back through
                                                            // onRequestPermissionsResult below, which forwards
                                                            // it to PermissionsManager.notifyPermissionsChange.
                                                            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                                                                    LoginActivity.this,
                                                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                                                    new PermissionsResultAction() {
                                                                        @Override
                                                                        public void onGranted() {
                                                                            Intent intent = new Intent(LoginActivity.this, LOAEmployeeActivity.class);
                                                                            startActivity(intent);
                                                                            // Only this dialog-and-grant path calls finish(). On
                                                                            // the direct paths LoginActivity stays on the back
                                                                            // stack under LOAEmployeeActivity.
                                                                            finish();
                                                                        }

                                                                        @Override
                                                                        public void onDenied() {
                                                                            Toast.makeText(getApplicationContext(), "You must allow permission for update your app.", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                            );

                                                        }
                                                    }
                                ).setCancelText("cancel")
                                .setCancelListener(new AlertBox.BoxInterface() {
                                    @Override
                                    public void clickListener(AlertBox alertBox) {

                                    }
                                }).show();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, LOAEmployeeActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this, LOAEmployeeActivity.class);
                    startActivity(intent);
                }
            }
        });
        LinearLayout applyJobContainer = findViewById(R.id.applyJobContainer);
        applyJobContainer.addView(btn);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // HideReturnsTransformationMethod shows the typed characters as they are, while
                // PasswordTransformationMethod masks them. Unchecking restores the masking.
                if (!checked) {
                    // hide password
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    // show password
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The button built in onCreate has its own listener and never reaches this switch. Only
        // views registered with this as their listener arrive here: sign-in, LOA employee and SSO.
        switch (view.getId()) {
            case R.id.email_sign_in_button:
                // The ID is checked before the password, so an empty ID reports only the ID
                // message. Trimming makes whitespace-only input count as empty.
                if (loginID.getText().toString().trim().length() > 0) {
                    if (password.getText().toString().trim().length() > 0) {

                        // The token is requested first on every sign-in attempt. Any permission
                        // dialog appears only once the asynchronous task completes, and the token
                        // is already in hand by then.
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                // A failed token task shows a retry toast, and no login request is
                                // sent.
                                if (!task.isSuccessful()) {
                                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                                } else {

                                    // In this branch the API level is tested before the
                                    // permission, the reverse of the LOA button order. The result
                                    // is the same: below API 23 the login goes ahead without
                                    // asking.
                                    if (android.os.Build.VERSION.SDK_INT > 22) {

                                        if (!PermissionsManager.getInstance().hasPermission(LoginActivity.this, android.Manifest.permission.READ_PHONE_STATE)) {

                                            new AlertBox(LoginActivity.this).setMessage("READ_PHONE_STATE permission", "Allow an application to read unique ID of phone device")
                                                    .setConfirmText("ok")
                                                    .setConfirmListener(new AlertBox.BoxInterface() {
                                                                            @Override
                                                                            public void clickListener(final AlertBox alertBox) {
                                                                                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                                                                                        LoginActivity.this,
                                                                                        new String[]{Manifest.permission.READ_PHONE_STATE},
                                                                                        new PermissionsResultAction() {
                                                                                            @Override
                                                                                            public void onGranted() {
                                                                                                // The completed task is held by the listener, so its
                                                                                                // token is still available when the permission is
                                                                                                // granted later.
                                                                                                String token = Objects.requireNonNull(task.getResult());
                                                                                                loginService(token);
                                                                                            }

                                                                                            @Override
                                                                                            public void onDenied() {
                                                                                                Toast.makeText(getApplicationContext(), "You must allow permission for update your app.", Toast.LENGTH_SHORT).show();
                                                                                            }
                                                                                        }
                                                                                );

                                                                            }
                                                                        }
                                                    ).setCancelText("cancel")
                                                    .setCancelListener(new AlertBox.BoxInterface() {
                                                        @Override
                                                        public void clickListener(AlertBox alertBox) {

                                                        }
                                                    }).show();
                                        } else {
                                            // All three paths that lead to a request pass the same
                                            // token from the completed task to loginService.
                                            String token = Objects.requireNonNull(task.getResult());
                                            loginService(token);
                                        }
                                    } else {
                                        String token = Objects.requireNonNull(task.getResult());
                                        loginService(token);
                                    }
                                }
                            }
                        });

                    } else {
                        Toast.makeText(getApplicationContext(), "Please Enter your NtPassword", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter your NtID", Toast.LENGTH_SHORT).show();

                }

                break;
            case R.id.loa_employee:
                // Same flow as the button built in onCreate. The explanation dialog appears only
                // on API 23+ without the permission, and only the granted-through-dialog path
                // finishes this activity.
                if (!PermissionsManager.getInstance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                    if (android.os.Build.VERSION.SDK_INT > 22) {
                        new AlertBox(this).setMessage("READ_PHONE_STATE permission", "Allow an application to read unique ID of phone device")
                                .setConfirmText("ok")
                                .setConfirmListener(new AlertBox.BoxInterface() {
                                                        @Override
                                                        public void clickListener(final AlertBox alertBox) {
                                                            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                                                                    LoginActivity.this,
                                                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                                                    new PermissionsResultAction() {
                                                                        @Override
                                                                        public void onGranted() {
                                                                            Intent intent = new Intent(LoginActivity.this, LOAEmployeeActivity.class);
                                                                            startActivity(intent);
                                                                            finish();
                                                                        }

                                                                        @Override
                                                                        public void onDenied() {
                                                                            Toast.makeText(getApplicationContext(), "You must allow permission for update your app.", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                            );

                                                        }
                                                    }
                                ).setCancelText("cancel")
                                .setCancelListener(new AlertBox.BoxInterface() {
                                    @Override
                                    public void clickListener(AlertBox alertBox) {

                                    }
                                }).show();
                    } else {
                        startActivity(new Intent(LoginActivity.this, LOAEmployeeActivity.class));
                    }
                } else {
                    startActivity(new Intent(LoginActivity.this, LOAEmployeeActivity.class));
                }
                break;
            case R.id.sso_login:
                // SSO sign-in needs no permission or token here. SSOActivity opens on top of this
                // screen.
                startActivity(new Intent(LoginActivity.this, SSOActivity.class));
                break;
        }
    }

    /**
     * This override is the link between the system permission callback and the
     * PermissionsResultAction callbacks registered above. Any exception from PermissionsManager is
     * logged to Crashlytics and not rethrown.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        } catch (Exception exe) {
            FirebaseCrashlytics.getInstance().log(exe.toString());
        }
    }

    /**
     * Builds the login request and posts it through Network. DeviceID, ntid and password are
     * passed through IOUtils.encodeString. DeviceType and the Firebase token are sent as they are.
     * The ID and password are trimmed first, so " abc " is sent as the encoding of "abc".
     */
    private void loginService(String firebaseToken) {
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("DeviceID", IOUtils.encodeString(IOUtils.getDeviceId(this)));
            reqJson.put("DeviceType", IOUtils.getDeviceType(this));
            reqJson.put("FirebaseID", (firebaseToken));
            reqJson.put("ntid", IOUtils.encodeString(loginID.getText().toString().trim()));
            reqJson.put("password", IOUtils.encodeString(password.getText().toString().trim()));

            // The INetwork success callback receives the response as an Object, which is cast to
            // JSONObject.
            Network.postWithDialog(LoginActivity.this, "https://transport.corp.example/portal/api/EncryptAPIController/LoginAuthNew", reqJson, new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        JSONObject responseObj = (JSONObject) response;
                        // statusMessage is read before the status test. A response missing either
                        // key throws into the catch below, so there is no toast and no navigation.
                        String statusCode = responseObj.getString("statusCode");
                        String statusMessage = responseObj.getString("statusMessage");

                        // The status is compared as a string, so a response of "1" succeeds and
                        // anything else shows statusMessage as a toast.
                        if (statusCode.equalsIgnoreCase("1")) {

                            SessionManager manager = new SessionManager(LoginActivity.this);
                            // The session is created before the result array is parsed. If parsing
                            // then throws, the session exists but no employee fields have been
                            // stored.
                            manager.createLoginSession();

                            // Only the first element of result is used. An empty array or any
                            // missing key read with getString throws. That is caught below, so
                            // nothing after it is stored and there is no navigation.
                            JSONArray resultArr = responseObj.getJSONArray("result");
                            JSONObject resultObj = (JSONObject) resultArr.get(0);
                            String empID = resultObj.getString("empid");
                            String empName = resultObj.getString("name");
                            String facility = resultObj.getString("facility");
                            String country = resultObj.getString("country");
                            String program = resultObj.getString("program");
                            String emailID = resultObj.getString("emailID");
                            String designation = resultObj.getString("designation");
                            String geoName = resultObj.getString("geoName");
                            String imagePath = resultObj.getString("imagePath");
                            // Level is read with optString, so a missing key gives "" instead of
                            // throwing as the other keys do.
                            String level = resultObj.optString("Level");


                            // Most fields are decoded with IOUtils.decodeString before storage.
                            // The NT login comes from the input field, Level and imagePath are
                            // stored as received, and the employee type is the fixed value
                            // "existing_employee".
                            Utility.setEmpID(LoginActivity.this, (IOUtils.decodeString(empID)));
                            Utility.setEmpName(LoginActivity.this, (IOUtils.decodeString(empName)));
                            Utility.setFacility(LoginActivity.this, (IOUtils.decodeString(facility)));
                            Utility.setCountryCode(LoginActivity.this, (IOUtils.decodeString(country)));
                            Utility.setProgram(LoginActivity.this, (IOUtils.decodeString(program)));
                            Utility.setNTLogin(LoginActivity.this, loginID.getText().toString().trim());
                            Utility.setEmailID(LoginActivity.this, (IOUtils.decodeString(emailID)));
                            Utility.setDesignation(LoginActivity.this, (IOUtils.decodeString(designation)));
                            Utility.setCountryName(LoginActivity.this, (IOUtils.decodeString(geoName)));
                            Utility.setEmployeeType(LoginActivity.this, "existing_employee");
                            Utility.setEmployeeLevel(LoginActivity.this, level);
                            Utility.setUserPhoto(LoginActivity.this, imagePath);
                            Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                            // NEW_TASK together with CLEAR_TASK clears the existing task,
                            // LoginActivity included, so Back from the dashboard does not return
                            // to the login screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception exe) {
                        // Any parsing or cast failure is only logged. The user sees no message,
                        // and the login screen stays open.
                        FirebaseCrashlytics.getInstance().log(exe.toString());
                    }
                }

                @Override
                public void fail(String message) {

                }
            });
        } catch (Exception exc) {
            // A failure while building the JSON is logged, and no request is sent.
            FirebaseCrashlytics.getInstance().log(exc.toString());
        }
    }

}
