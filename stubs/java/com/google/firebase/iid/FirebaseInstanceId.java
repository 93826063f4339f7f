// Stand-in for firebase-iid (needs Google Play services and Google's servers, not available here): a token made on this device.
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "firebase_iid_stand_in";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;
    private final SharedPreferences prefs;

    private FirebaseInstanceId(Application application) {
        prefs = application.getSharedPreferences(PREFS, 0);
    }

    /**
     * The application is read from ActivityThread, as no Context is passed in.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            try {
                Application application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                instance = new FirebaseInstanceId(application);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /**
     * A random token, made once and kept in SharedPreferences so it stays the same.
     */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return new Task<>(new InstanceIdResult(token));
    }
}
