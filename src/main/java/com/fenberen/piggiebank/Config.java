/*
 * Builds the picture folder path from the external storage root and the app's package name.
 */
package com.fenberen.piggiebank;

import android.content.Context;
import android.os.Environment;

public class Config {
    private static final String BASE_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/";

    public static String getPicturePath(Context context) {
        return BASE_FILE_PATH + context.getPackageName() + "/picture/";
    }
}
