/*
 * Holds a user's identity and linked account, preference, profile, detail and token objects, and
 * builds a display name.
 */
package com.valranor.android.core.objects;

import com.valranor.android.core.managers.GlobalManager;

public class UserObj {
    public String id;
    public String username;
    public String email;
    public String first_name;
    public String last_name;

    //for china only the first name is shown
    public String getFullName() {
        // The choice depends on global state read on every call, so the same object can return
        // different names if GlobalManager changes.
        if (GlobalManager.getInstance().isChina()) {
            return first_name;
        } else {
            // With first_name "X" and last_name "Y" this gives "X Y"; a null last_name gives
            // first_name alone, and a null first_name with a last name prints as "null Y".
            return last_name == null ? first_name : String.format("%s %s", first_name, last_name);
        }
    }

    public AccountObj account;
    public PreferenceObj preference;
    public ProfileObj profile;
    public UserDetail user_details;

    public TokenObj tokens;

}
