// Stand-in for firebase-iid (needs Google Play services and Google's servers, not available here): the token result.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
