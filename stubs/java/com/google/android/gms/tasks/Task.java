// Stand-in for play-services-tasks (the Firebase stand-in's result type): an already completed task.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /**
     * The result is delivered on the main thread.
     */
    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
