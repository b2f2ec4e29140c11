/*
 * Signs a user in by the NT ID typed on this screen, using one of three checks: security
 * questions, a six-digit security PIN, or a four-digit code sent to a personal email; a separate
 * button opens SSOActivity instead. Each check first posts the ID to a server, then shows a dialog
 * that compares the user's input with values carried in that server reply. Every check that passes
 * calls navigateToMainActivity with the reply JSON. That method fetches a Firebase instance ID
 * token, and callAPI then registers the device and user. When the server accepts, callAPI stores
 * the session and user details and replaces the task with DashboardActivity. Any failed step stops
 * the chain there, either with a toast or a Crashlytics log entry.
 */
package com.pelbeza.onesutherland.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.SessionManager;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Screen that drives the NT ID sign-in checks; it handles the clicks of its four buttons and
 * builds every verification dialog itself.
 */
public class LOAEmployeeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Source of the NT ID for every request; it is read again and trimmed each time it is needed,
     * including when the login is saved after success.
     */
    EditText loginID;
    /**
     * The three verification buttons and the SSO button all use this activity as their click
     * listener.
     */
    Button secureQuestion, otp, securityPin, ssoLogin;

    /**
     * Wires the views and listeners; the underlined guide text opens PDFViewer with the reference
     * guide address in the "document_url" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_gradient);
        setContentView(R.layout.activity_loa_employee);
        loginID = findViewById(R.id.ntLoginID);
        secureQuestion = findViewById(R.id.secureQuestion);
        secureQuestion.setOnClickListener(this);
        ssoLogin = findViewById(R.id.sso_login);
        ssoLogin.setOnClickListener(this);
        otp = findViewById(R.id.otp);
        otp.setOnClickListener(this);
        securityPin = findViewById(R.id.securePin);
        securityPin.setOnClickListener(this);
        TextView guide = findViewById(R.id.guide);
        guide.setPaintFlags(guide.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        guide.setOnClickListener(v -> {
            Intent intent = new Intent(this, PDFViewer.class);
            intent.putExtra("document_url", "https://transport.example/portal/uploadfiles/Reference_Guide_To_Sign_In.pdf");
            startActivity(intent);
        });
    }

    /**
     * Routes button clicks by view ID. The three verification paths first require a non-blank
     * trimmed NT ID and toast otherwise; the SSO path needs no ID.
     */
    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.secureQuestion:
                // The questions and PIN paths share one request method and differ only in the
                // endpoint, which that method later uses to pick the dialog.
                if (!loginID.getText().toString().trim().isEmpty()) {
                    callSecurityQuestionAPI("https://passwordreset.example/api/question/");
                } else {
                    Toast.makeText(getApplicationContext(), "Enter valid NT ID", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.otp:
                if (!loginID.getText().toString().trim().isEmpty()) {
                    showSecurityEmailOTP();
                } else {
                    Toast.makeText(getApplicationContext(), "Enter valid NT ID", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.securePin:
                if (!loginID.getText().toString().trim().isEmpty()) {
                    callSecurityQuestionAPI("https://passwordreset.example/api/pin/");
                } else {
                    Toast.makeText(getApplicationContext(), "Enter valid NT ID", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sso_login:
                startActivity(new Intent(this, SSOActivity.class));
                break;
        }

    }

    /**
     * Builds the questions dialog from the reply's "question" object, which must hold Q1 to Q3 and
     * A1 to A3. If any key is missing, getJSONObject or getString throws, the exception is only
     * logged, and no dialog appears.
     */
    private void showSecurityQuestionDialog(JSONObject json) {
        try {
            JSONObject jsonObject = json.getJSONObject("question");
            String q1 = jsonObject.getString("Q1");
            String q2 = jsonObject.getString("Q2");
            String q3 = jsonObject.getString("Q3");
            String ans1 = jsonObject.getString("A1");
            String ans2 = jsonObject.getString("A2");
            String ans3 = jsonObject.getString("A3");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Security Question?");
            View view = getLayoutInflater().inflate(R.layout.security_question_dialog, null);
            TextView q1Tv = view.findViewById(R.id.question1);
            TextView q2Tv = view.findViewById(R.id.question2);
            TextView q3Tv = view.findViewById(R.id.question3);
            q1Tv.setText("Q1: " + q1);
            q2Tv.setText("Q2: " + q2);
            q3Tv.setText("Q3: " + q3);
            EditText ansEt1 = view.findViewById(R.id.answer1), ansEt2 = view.findViewById(R.id.answer2), ansEt3 = view.findViewById(R.id.answer3);
            builder.setView(view);
            // The positive button gets a null listener here and is rewired in onShow, so a wrong
            // answer leaves the dialog open instead of closing it on click.
            builder.setPositiveButton("Verify", null);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // getButton only returns the button once the dialog is shown, which is why
                    // this lookup sits inside the show listener.
                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each answer is trimmed and compared without case, and every wrong
                            // field gets an error mark. Two of three correct is enough: for
                            // example, answers right, wrong, right give correctAns 2, a "2 answers
                            // are correct" toast, and sign-in proceeds.
                            int correctAns = 0;
                            if (!ans1.equalsIgnoreCase(ansEt1.getText().toString().trim())) {
                                ansEt1.setError("Enter valid Answer");
                            } else correctAns++;
                            if (!ans2.equalsIgnoreCase(ansEt2.getText().toString().trim())) {
                                ansEt2.setError("Enter valid Answer");
                            } else correctAns++;
                            if (!ans3.equalsIgnoreCase(ansEt3.getText().toString().trim())) {
                                ansEt3.setError("Enter valid Answer");
                            } else correctAns++;
                            if (correctAns >= 2) {
                                Toast.makeText(getApplicationContext(), correctAns + " answers are correct", Toast.LENGTH_SHORT).show();
                                // The whole reply, not just the question object, goes on to
                                // sign-in, because callAPI reads ntid, empno and the other fields
                                // from its top level.
                                navigateToMainActivity(json);
                            } else {
                                Toast.makeText(getApplicationContext(), "Please enter at-least 2 correct answers", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Posts the trimmed NT ID as a plain string body. On success, the reply is parsed as JSON when
     * it can be. When parsing fails, the reply is treated as a text message and matched by
     * substring.
     */
    private void callSecurityQuestionAPI(String url) {
        Network.postStringReqWithDialog(this, url, loginID.getText().toString().trim(), new INetwork() {
            @Override
            public void success(Object response) {
                try {
                    // The endpoint string chooses the branch, so it must match the value passed
                    // from onClick exactly, or the reply is silently ignored.
                    if (url.equals("https://passwordreset.example/api/question/")) {
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            showSecurityQuestionDialog(json);
                        } catch (Exception e) {
                            // A text reply that matches neither phrase produces no feedback at
                            // all.
                            if (response.toString().contains("The Employee is inactive")) {
                                Toast.makeText(getApplicationContext(), "Please Enter valid NTID", Toast.LENGTH_SHORT).show();
                            } else if (response.toString().contains("Security Question not available")) {
                                Toast.makeText(getApplicationContext(), "Please update your security questions", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (url.equals("https://passwordreset.example/api/pin/")) {
                        // Same handling as the questions branch, except that a parsed reply opens
                        // the PIN dialog and the text message checked is about a missing pin.
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            showSecurityPinDialog(json);
                        } catch (Exception e) {
                            if (response.toString().contains("The Employee is inactive")) {
                                Toast.makeText(getApplicationContext(), "Please Enter valid NTID", Toast.LENGTH_SHORT).show();
                            } else if (response.toString().contains("Security Pin not available")) {
                                Toast.makeText(getApplicationContext(), "Please update your security pin", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }

            @Override
            public void fail(String error) {

            }
        });
    }

    /**
     * Asks for the six-digit PIN and compares it with the reply's "securitypin". A match can come
     * from two places: the OTP view reaching six digits, or the Validate button.
     */
    private void showSecurityPinDialog(final JSONObject pin) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Security PIN?");
        builder.setMessage("Please enter your registered Security PIN");
        builder.setPositiveButton("Validate", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        View view = getLayoutInflater().inflate(R.layout.otp_dialog, null);
        final OtpView otpView = view.findViewById(R.id.otp_view);
        // The six-item count is what makes the completion listener fire only once six digits are
        // entered.
        otpView.setItemCount(6);
        builder.setView(view);
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                try {
                    // This is an exact string comparison with no trimming. A mismatch clears the
                    // field so a new PIN can be typed.
                    if (pin.getString("securitypin").equals(otp)) {
                        Toast.makeText(getApplicationContext(), "PIN matched", Toast.LENGTH_SHORT).show();
                        navigateToMainActivity(pin);
                    } else {
                        otpView.setText("");
                        Toast.makeText(getApplicationContext(), "Enter valid PIN", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }
        });
        final AlertDialog alertDialog = builder.create();
        // The dialog cannot be closed by back or an outside touch, so Cancel is the only way to
        // leave it without signing in.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The same comparison as the completion listener, but on trimmed text,
                            // so a partly filled entry also reaches it and fails.
                            String pinText = otpView.getText().toString().trim();
                            if (pin.getString("securitypin").equals(pinText)) {
                                Toast.makeText(getApplicationContext(), "PIN matched", Toast.LENGTH_SHORT).show();
                                navigateToMainActivity(pin);
                            } else {
                                otpView.setText("");
                                Toast.makeText(getApplicationContext(), "Enter valid PIN", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.toString());
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the emailed code dialog using the "encryptedOTP" value passed through
     * IOUtils.decodeString and the "personalEmail" value. If either read throws, the values read
     * so far stay empty. A failure on the code means email stays "", so the no-email toast is
     * shown instead of a dialog.
     */
    private void showEmailOTPDialog(final JSONObject result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Verification!");
        String email = "";
        String pin = "";
        try {
            pin = IOUtils.decodeString(result.getString("encryptedOTP"));
            email = result.getString("personalEmail");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A copy is needed because the anonymous button listener can only capture an effectively
        // final local.
        final String finalPin = pin;
        // org.json's getString returns the text "null" for a JSON null, so both the empty and the
        // "null" cases mean no registered email.
        if (!email.equalsIgnoreCase("") && !email.equalsIgnoreCase("null")) {
            // When there is no "@", the split has one part, sb stays empty, and the message shows
            // no address at all.
            String[] emailsplit = email.split("@");
            StringBuilder sb = new StringBuilder();
            if (emailsplit.length > 1) {
                // Mask the local part after its first two characters
                if (emailsplit[0].length() > 2) {
                    sb.append(emailsplit[0].substring(0, 2));
                    // A new char array is filled with zero characters, and replacing each one with
                    // "x" gives one "x" per hidden character. For example, "abcdef@host" becomes
                    // "ab" + "xxxx" + "@host". A local part of two characters or fewer is shown
                    // unmasked.
                    sb.append((new String(new char[emailsplit[0].length() - 2])).replace("\0", "x"));
                    sb.append("@");
                    sb.append(emailsplit[1]);
                } else {
                    sb.append(email);
                }
            }
            builder.setMessage("We have sent an OTP on your personal email " + sb + "\n");
            View view = getLayoutInflater().inflate(R.layout.otp_dialog, null);
            final OtpView otpView = view.findViewById(R.id.otp_view);
            // Four items here against six in the PIN dialog; the code in the reply is expected to
            // be four characters.
            otpView.setItemCount(4);
            builder.setView(view);
            otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
                @Override
                public void onOtpCompleted(String otp) {
                }
            });
            builder.setPositiveButton("Validate", null);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // Validate is rewired after show, so the dialog stays open on a wrong code. It
                    // is dismissed only when the trimmed input equals the decoded code.
                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String otpNew = otpView.getText().toString().trim();
                            if (finalPin.equals(otpNew)) {
                                alertDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "OTP matched", Toast.LENGTH_SHORT).show();
                                // The top-level "result" object is passed on, so it must carry the
                                // ntid, empno, country, facility and program keys that callAPI
                                // reads.
                                navigateToMainActivity(result);
                            } else {
                                otpView.setText("");
                                Toast.makeText(getApplicationContext(), "Enter valid OTP", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            alertDialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "We don’t have your Personal email ID registered with us, kindly update the same and try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests an emailed code. The trimmed NT ID is passed through IOUtils.encodeString and sent
     * as the "NTID" field of a JSON string body.
     */
    private void showSecurityEmailOTP() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("NTID", IOUtils.encodeString(loginID.getText().toString().trim()));

            Network.postStringReqWithDialog(this, "https://transport.example/portal/api/EncryptAPIController/SendOTPForLOAEmployee", jsonObject.toString(), new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        String statusCode = jsonObject.getString("statusCode");
                        // Only statusCode "1" opens the dialog, using the nested "result" object.
                        // Any other code shows the server's statusMessage as a toast.
                        if (statusCode.equalsIgnoreCase("1")) {
                            showEmailOTPDialog(jsonObject.getJSONObject("result"));
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("statusMessage"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String error) {

                }
            });
        } catch (
                Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

    }

    /**
     * Sign-in cannot finish until the asynchronous token request completes. The token is then
     * passed to callAPI; if the request fails, the user gets a retry toast and nothing else
     * happens.
     */
    private void navigateToMainActivity(JSONObject result) {

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                // requireNonNull throws here if a successful task carries no result; the throw
                // happens inside the listener and is not caught in this class.
                String token = Objects.requireNonNull(task.getResult()).getToken();
                callAPI(result, token);
            }
        });

    }

    /**
     * Registers the device and user with the server. Every field except DeviceType and FirebaseID
     * is passed through IOUtils.encodeString. If a required key is missing from result, getString
     * throws before anything is posted, and the exception is only logged.
     */
    private void callAPI(JSONObject result, String firebaseId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("DeviceID", IOUtils.encodeString(IOUtils.getDeviceId(this)));
            jsonObject.put("DeviceType", IOUtils.getDeviceType(this));
            jsonObject.put("FirebaseID", firebaseId);
            jsonObject.put("NTID", IOUtils.encodeString(result.getString("ntid")));
            jsonObject.put("EMPID", IOUtils.encodeString(result.getString("empno")));
            jsonObject.put("Country", IOUtils.encodeString(result.getString("country")));
            jsonObject.put("Facility", IOUtils.encodeString(result.getString("facility")));
            jsonObject.put("Program", IOUtils.encodeString(result.getString("program")));
            jsonObject.put("TypeOfUser", IOUtils.encodeString("LOA"));
            Network.postWithDialog(this, "https://transport.example/portal/api/EncryptAPIController/LOAUpdateUsers", jsonObject, new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        // This post's reply arrives as a JSONObject, not a string; the cast throws
                        // if it is anything else, and that exception is logged.
                        JSONObject jsonObject = (JSONObject) response;
                        String statusCode = jsonObject.getString("statusCode"), statusMessage = jsonObject.getString("statusMessage");
                        if (statusCode.equalsIgnoreCase("1") || statusMessage.equalsIgnoreCase("statusMessage")) {
                            // On acceptance the login session is created and the employee fields
                            // are saved. empName and mobile use optString, so missing keys are
                            // stored as empty strings instead of aborting.
                            SessionManager sessionManager = new SessionManager(LOAEmployeeActivity.this);
                            sessionManager.createLoginSession();
                            Utility.setEmpID(LOAEmployeeActivity.this, result.getString("empno"));
                            Utility.setFacility(LOAEmployeeActivity.this, result.getString("facility"));
                            Utility.setCountryCode(LOAEmployeeActivity.this, result.getString("country"));
                            Utility.setProgram(LOAEmployeeActivity.this, result.getString("program"));
                            // The saved NT login is read from the text field at this point, not
                            // taken from the server reply.
                            Utility.setNTLogin(LOAEmployeeActivity.this, loginID.getText().toString().trim());
                            Utility.setEmployeeType(LOAEmployeeActivity.this, "loa_employee");
                            Utility.setEmpName(LOAEmployeeActivity.this, result.optString("empName"));
                            Utility.setPhoneNumber(LOAEmployeeActivity.this, result.optString("mobile"));
                            Intent intent = new Intent(LOAEmployeeActivity.this, DashboardActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes this screen and the rest
                            // of the back stack, so pressing back on the dashboard cannot return
                            // to sign-in.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else
                            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String error) {

                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

}
