/*
 * A process-wide wrapper over the Universal Image Loader singleton. It keeps no state of its own:
 * init configures the library once, and displayImage hands each request to it. The library class
 * shares this simple name, so its calls use the fully qualified name.
 */
package com.valranor.android.core.services;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Singleton over Universal Image Loader; init must run once before displayImage.
 */
public class ImageLoader {
    private static ImageLoader instance;

    /**
     * Synchronized, so two threads calling first at the same moment still get one shared wrapper.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Images are cached in memory and on disk.
     */
    public void init(Context context) {
        // These options become the defaults for every display call that passes no options of its
        // own.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).build());
    }

    public void displayImage(String url, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
    }
}
