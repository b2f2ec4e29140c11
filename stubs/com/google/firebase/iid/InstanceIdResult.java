/*
 * Stand-in for Firebase Instance ID's result (a cloud service, not rebuilt here): holds the token.
 */
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
