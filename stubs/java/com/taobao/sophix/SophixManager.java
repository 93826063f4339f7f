// Stand-in for the hot-fix SDK's SophixManager (not served): the instance and the internal state the patch handler reads.
package com.taobao.sophix;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.taobao.sophix.a.g;

import java.io.File;
import java.util.UUID;

public final class SophixManager {
    private static final SophixManager INSTANCE = new SophixManager();
    private final Internal internal = new Internal();

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    /** The app's context and the app id the patch server knows it by. */
    public SophixManager initialize(Context context, String appId) {
        internal.context = context.getApplicationContext();
        internal.appId = appId;
        return this;
    }

    public Internal internal() {
        return internal;
    }

    /** The patch in force (version, state) is kept in the app's preferences; patch files in its files dir. */
    public static final class Internal {
        private Context context;
        private String appId;

        private SharedPreferences prefs() {
            return context.getSharedPreferences("hotfix", Context.MODE_PRIVATE);
        }

        /** The device info sent with a query or report about the given patch version. */
        public com.taobao.sophix.b.b a(int patchVersion) {
            String appVersion;
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "0";
            }
            String device = prefs().getString("device", null);
            if (device == null) {
                device = UUID.randomUUID().toString().replace("-", "");
                prefs().edit().putString("device", device).apply();
            }
            return new com.taobao.sophix.b.b(appId, appVersion, String.valueOf(patchVersion), device,
                    Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.SDK_INT);
        }

        /** The version of the patch in force, 0 when none. */
        public int i() {
            return prefs().getInt("version", 0);
        }

        /** Whether this is the app's main process. */
        public boolean j() {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == Process.myPid()) {
                    return context.getPackageName().equals(p.processName);
                }
            }
            return false;
        }

        /** Removes the patch files and the patch in force. */
        public void d() {
            File[] files = g().listFiles();
            for (int n = 0; files != null && n < files.length; n++) {
                files[n].delete();
            }
            prefs().edit().remove("version").remove("file").apply();
        }

        /** The state of the patch in force: PATCH_NORMAL once one is applied, else null. */
        public g.a k() {
            return prefs().contains("file") ? g.a.PATCH_NORMAL : null;
        }

        /** The directory patch files are downloaded to. */
        public File g() {
            File dir = new File(context.getFilesDir(), "hotfix");
            dir.mkdirs();
            return dir;
        }

        /** Puts the patch file of the given version in force. */
        public void a(int patchVersion, String path) {
            prefs().edit().putInt("version", patchVersion).putString("file", path).apply();
        }
    }
}
