/*
 * Holds a token response, and saveSP writes the access token twice through SPManager: once as the
 * raw token and once as an authorization value.
 */
package com.valranor.android.core.objects;

import com.valranor.android.core.managers.SPManager;

public class LoginResultObj {
    public String access_token;
    public String token_type;
    public String refresh_token;
    public String expires_in;
    public String scope;
    public String status;
    public String error;

    public void saveSP() {
        SPManager.getInstance().saveToken(access_token);
        // A missing token_type falls back to Bearer, so the token abc is saved as the
        // authorization value Bearer abc.
        String type = token_type == null ? "Bearer" : token_type;
        SPManager.getInstance().saveAuthorization(type + " " + access_token);
    }

}
