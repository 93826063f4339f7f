package com.valranor.android.core.views.zxing.camera;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Holds the back camera for the scanner. Preview frames are requested one at a time.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Context context;
    private Camera camera;

    private CameraManager() {
    }

    public static CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    public static void init(Context context) {
        get().context = context.getApplicationContext();
    }

    public int checkCameraPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * A centred square of 5/8 of the shorter screen side, moved by the offsets. Null while the
     * camera is closed.
     */
    public Rect getFramingRect(int offsetX, int offsetY) {
        if (camera == null) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
        int left = (metrics.widthPixels - size) / 2 + offsetX;
        int top = (metrics.heightPixels - size) / 2 + offsetY;
        return new Rect(left, top, left + size, top + size);
    }

    /**
     * Opens the back camera in portrait orientation onto the given surface, focusing continuously
     * where the camera lists that mode.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        camera.setPreviewDisplay(holder);
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    /**
     * The callback gets the next preview frame only; call again for the one after.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }
}
