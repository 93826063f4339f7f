// Stand-in for the hot-fix SDK's thread class com.taobao.sophix.d.g (not served): background work.
package com.taobao.sophix.d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class g {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "hotfix");
        thread.setDaemon(true);
        return thread;
    });

    /** Runs the task on a background thread. */
    public static void b(Runnable task) {
        BACKGROUND.execute(task);
    }
}
