package com.valranor.android.core.views;

import android.os.Environment;

/**
 * Paths on external storage. SDPATH + getImageSubPath() is the directory for camera pictures.
 */
public class PathInfo {
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/";

    public static String getImageSubPath() {
        return "piggiebank/image/";
    }
}
