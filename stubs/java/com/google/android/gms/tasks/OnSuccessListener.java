// Stand-in for play-services-tasks (the Firebase stand-in's listener type).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
