/*
 * A QR scanner activity. onCreate limits the reader to QR codes, makes a single decoding thread,
 * listens for the preview surface and requests the camera permission. startCamera runs from
 * onResume, surfaceCreated and the permission result. It opens the camera only once both the
 * surface and the permission are there, then asks for one preview frame. Each frame is decoded on
 * the worker thread. Back on the UI thread, a hit finishes the activity with the text, and a miss
 * requests the next frame, so at most one frame is in flight. onPause releases the camera, and
 * onDestroy stops the worker.
 */
package com.valranor.android.core.views.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valranor.android.core.R;
import com.valranor.android.core.helpers.Logger;
import com.valranor.android.core.managers.PermissionManager;
import com.valranor.android.core.views.zxing.camera.CameraManager;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * QR code scanner. Preview frames are decoded one at a time on a background thread; the first
 * decoded text is returned as the String extra "result" with RESULT_OK.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";
    /**
     * Request code matched in onRequestPermissionsResult to recognise the camera request.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Kept across frames so the hints set in onCreate apply to every decodeWithState call.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private ExecutorService decodeExecutor;
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait matches the 90-degree display orientation CameraManager sets on the
        // preview.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before startCamera, whose permission check reads the context stored here.
        CameraManager.init(this);
        setContentView(R.layout.activity_capture);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        // One thread means frames are decoded strictly one after another.
        decodeExecutor = Executors.newSingleThreadExecutor();
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        PermissionManager.checkPermission(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        // Releasing before super frees the camera for other apps. onResume reopens it through
        // startCamera when the surface still exists.
        CameraManager.get().closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Interrupts a running decode and drops any queued one once the activity is gone.
        decodeExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial leaves the preview closed, with no retry from here.
        if (requestCode == REQUEST_CAMERA && PermissionManager.verifyPermissions(grantResults)) {
            startCamera();
        }
    }

    /**
     * Needs both the surface and the camera permission, so it is tried whenever either arrives.
     */
    private void startCamera() {
        // Either piece may arrive last, so a missing one simply returns and a later call completes
        // the start.
        if (surfaceHolder == null || CameraManager.get().checkCameraPermission() != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Returns at once if the camera is already open, so repeated calls do not open it
            // twice.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException e) {
            Logger.e(TAG, "camera preview failed", e);
            return;
        }
        CameraManager.get().startPreview();
        // A one-shot request, so the next frame comes only when decode asks again.
        CameraManager.get().requestPreviewFrame(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored so a later permission grant or resume can start the camera on it.
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so startCamera does not try to open the camera onto a surface that is gone.
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The size is read on the callback thread, before the buffer is handed to the worker, so
        // the worker never touches the camera.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                decode(data, width, height);
            }
        });
    }

    /**
     * Decodes the whole NV21 frame; its luminance plane is the first width * height bytes.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // A 1280 × 720 preview gives 921600 luminance bytes, with the crop covering the whole
            // frame.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // decodeWithState keeps state between calls, so it is reset after every frame whether
            // or not a code was found.
            reader.reset();
        }
        final Result hit = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A miss after onPause asks a closed camera for a frame, which does nothing
                // because the camera is null.
                if (hit != null) {
                    setResult(RESULT_OK, new Intent().putExtra("result", hit.getText()));
                    finish();
                } else {
                    CameraManager.get().requestPreviewFrame(CaptureActivity.this);
                }
            }
        });
    }
}
