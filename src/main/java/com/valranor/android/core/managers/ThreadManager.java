package com.valranor.android.core.managers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts work to the main thread, or runs it on a shared pool of worker threads.
 */
public class ThreadManager {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runInMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
