// Stand-in for net.qiujuer.genius kit-handler (not served): Run.onUiAsync only.
package net.qiujuer.genius.kit.handler;

import android.os.Handler;
import android.os.Looper;

import net.qiujuer.genius.kit.handler.runable.Action;

public final class Run {
    private static final Handler UI = new Handler(Looper.getMainLooper());

    /**
     * Posts the action to the main thread and returns at once.
     */
    public static void onUiAsync(final Action action) {
        UI.post(new Runnable() {
            @Override
            public void run() {
                action.call();
            }
        });
    }
}
