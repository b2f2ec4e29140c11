/*
 * Stand-in for OtpView's listener (com.mukesh:otpview): told when all cells of an OtpView are
 * filled.
 */
package com.mukesh;

public interface OnOtpCompletionListener {

    void onOtpCompleted(String otp);
}
