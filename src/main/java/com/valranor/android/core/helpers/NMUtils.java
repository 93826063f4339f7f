/*
 * Static helpers that read this package's version name from the PackageManager and set a view's
 * background from a drawable resource.
 */
package com.valranor.android.core.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.DrawableRes;
import android.view.View;

public class NMUtils {

    /**
     * The versionName of this package, or null when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            // Flags of 0 ask for no extra package details, since only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void setBackground(View view, @DrawableRes int resId) {
        view.setBackgroundResource(resId);
    }
}
