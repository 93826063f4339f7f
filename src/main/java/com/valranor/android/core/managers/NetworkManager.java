package com.valranor.android.core.managers;

import android.content.Context;

/**
 * Process-wide singleton. Later initialize calls are ignored, so the first context stays.
 */
public class NetworkManager {
    private static NetworkManager instance;

    private Context context;

    private NetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
    }
}
