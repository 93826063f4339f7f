/*
 * Launches system activities to pick, capture or crop images and video, then returns the resulting
 * Uri. Builders from pick(), take() and crop() prepare the Intent and, for capture and crop, an
 * output Uri, and build() wraps them in a PickMediaManager. The caller then calls start(...) and
 * forwards the onActivityResult arguments to getResult(...). Across recreation, state is stored
 * with saveState and restored with the Bundle constructor.
 */
package com.valranor.android.core.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IntRange;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class PickMediaManager {
  private static final String EXTRA_INTENT = "PickMediaManager.Intent";
  private static final String EXTRA_OUTPUT = "PickMediaManager.Output";
  private static final String EXTRA_REQUEST_CODE = "PickMediaManager.RequestCode";
  /**
   * Request code used by the start overloads that take none.
   */
  private static final int REQUEST_CODE = 9999;

  private Intent intent;
  /**
   * Uri the launched activity writes into; it is null for pick flows, where the result arrives in
   * the returned Intent instead.
   */
  private Uri output;
  private int requestCode;

  /**
   * With a null bundle every field keeps its default, so intent is null and requestCode is 0.
   */
  public PickMediaManager(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      this.intent = savedInstanceState.getParcelable(EXTRA_INTENT);
      this.output = savedInstanceState.getParcelable(EXTRA_OUTPUT);
      requestCode = savedInstanceState.getInt(EXTRA_REQUEST_CODE);
    }
  }

  public PickMediaManager(Intent intent, Uri output) {
    this.intent = intent;
    this.output = output;
  }

  public void start(Activity activity, int requestCode) {
    // Stored so getResult can ignore results meant for other requests.
    this.requestCode = requestCode;
    activity.startActivityForResult(intent, requestCode);
  }

  public void start(Fragment fragment, int requestCode) {
    this.requestCode = requestCode;
    fragment.startActivityForResult(intent, requestCode);
  }

  public void start(Activity activity) {
    start(activity, REQUEST_CODE);
  }

  public void start(Fragment fragment) {
    start(fragment, REQUEST_CODE);
  }

  public Uri getResult(int requestCode, int resultCode, Intent data) {
    // Returns the preset output for capture and crop, since those write to it, and otherwise the
    // Uri in the result Intent; a mismatched code, a cancellation or missing data gives null.
    if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
      if (output != null) {
        return output;
      } else if (data != null) {
        return data.getData();
      }
    }
    return null;
  }

  /**
   * Pairs with the Bundle constructor; without it, a recreated owner loses the request code and
   * output, and getResult then returns null for the pending result.
   */
  public void saveState(Bundle outState) {
    outState.putParcelable(EXTRA_INTENT, intent);
    outState.putParcelable(EXTRA_OUTPUT, output);
    outState.putInt(EXTRA_REQUEST_CODE, requestCode);
  }

  public static PickBuilder pick() {
    return new PickBuilder();
  }

  public static TakeBuilder take() {
    return new TakeBuilder();
  }

  public static CropBuilder crop(Context context, Uri source) {
    // The output is a new random file in the external cache directory.
    return new CropBuilder(context, source, randomCacheFile(context));
  }

  public static CropBuilder crop(Context context, Uri source, Uri output) {
    return new CropBuilder(context, source, output);
  }

  public static Uri random(File dir, String extension) {
    // The directory is created if it is missing; a null directory, or one that cannot be made,
    // yields null.
    if (dir != null && (dir.exists() || dir.mkdirs()) && dir.isDirectory()) {
      // A random UUID name avoids clashing with earlier files; e.g. extension "jpg" gives
      // "<uuid>.jpg", and a null or empty extension adds no dot.
      String filename = UUID.randomUUID().toString();
      if (!TextUtils.isEmpty(extension)) {
        filename = filename.concat(".").concat(extension);
      }
      File file = new File(dir, filename);
      try {
        // The empty file is created up front; if creation fails or throws, null is returned.
        if (file.exists() || file.createNewFile()) {
          return Uri.fromFile(file);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public static Uri random(File dir) {
    return random(dir, null);
  }

  public static Uri randomCacheFile(Context context) {
    return randomCacheFile(context, null);
  }

  public static Uri randomCacheFile(Context context, String extension) {
    // getExternalCacheDir can return null when external storage is unavailable, and random then
    // returns null.
    return random(context.getExternalCacheDir(), extension);
  }

  public static void persistPermission(Context context, Uri uri) {
    // Persistable permissions exist only from KitKat on; a SecurityException is printed and
    // ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        context.getContentResolver()
            .takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      } catch (SecurityException e) {
        e.printStackTrace();
      }
    }
  }

  public static void grantPermission(Intent intent) {
    // Lets the receiving activity read and write the Uris attached to this intent.
    int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    intent.addFlags(flag);
  }

  public static class CropBuilder {
    private Intent intent;
    private Uri output;

    public CropBuilder(Context context, Uri source, Uri output) {
      // Keeps access to the source, passes read and write grants, then sets the source image, crop
      // flag and output target on the crop intent.
      persistPermission(context, source);
      intent = new Intent("com.android.camera.action.CROP");
      grantPermission(intent);
      intent.setDataAndType(source, "image/*");
      intent.putExtra("crop", "true");
      intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
      this.output = output;
    }

    public CropBuilder aspect(int aspectX, int aspectY) {
      intent.putExtra("aspectX", aspectX);
      intent.putExtra("aspectY", aspectY);
      return this;
    }

    public CropBuilder size(int outputX, int outputY) {
      intent.putExtra("outputX", outputX);
      intent.putExtra("outputY", outputY);
      return this;
    }

    public PickMediaManager build() {
      return new PickMediaManager(intent, output);
    }
  }

  public static class PickBuilder {
    protected PickBuilder() {
    }

    public final PickPictureBuilder picture() {
      return new PickPictureBuilder();
    }

    public final PickVideoBuilder video() {
      return new PickVideoBuilder();
    }
  }

  public static class PickPictureBuilder {
    private Intent intent;

    public PickPictureBuilder() {
      // From KitKat on, the document picker is used and limited to openable content; older
      // versions fall back to GET_CONTENT.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
      } else {
        intent = new Intent(Intent.ACTION_GET_CONTENT);
      }
      intent.setType("image/*");
    }

    public PickMediaManager build() {
      return new PickMediaManager(intent, null);
    }

    /**
     * Multiple selection is requested only on Jelly Bean MR2 and later; getResult still returns
     * only the single Uri from getData().
     */
    public PickMediaManager multiple() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
      }
      return new PickMediaManager(intent, null);
    }
  }

  public static class PickVideoBuilder {
    private Intent intent;

    public PickVideoBuilder() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
      } else {
        intent = new Intent(Intent.ACTION_GET_CONTENT);
      }
      intent.setType("video/*");
    }

    public PickMediaManager build() {
      return new PickMediaManager(intent, null);
    }
  }

  public static class TakeBuilder {
    protected TakeBuilder() {
    }

    public TakePictureBuilder picture(Uri output) {
      return new TakePictureBuilder(output);
    }

    /**
     * Writes into a new random external cache file.
     */
    public TakePictureBuilder picture(Context context) {
      return new TakePictureBuilder(randomCacheFile(context));
    }

    public TakeVideoBuilder video(Uri output) {
      return new TakeVideoBuilder(output);
    }

    public TakeVideoBuilder video(Context context) {
      return new TakeVideoBuilder(randomCacheFile(context));
    }
  }

  public static class TakePictureBuilder {
    private Intent intent;
    private Uri output;

    protected TakePictureBuilder(Uri output) {
      intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // The camera writes the capture into this Uri, which getResult later returns.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
      this.output = output;
    }

    public PickMediaManager build() {
      return new PickMediaManager(intent, output);
    }
  }

  public static class TakeVideoBuilder {
    private Intent intent;
    private Uri output;

    protected TakeVideoBuilder(Uri output) {
      intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
      this.output = output;
    }

    /**
     * Passed as is; MediaStore treats 0 as low quality and 1 as high.
     */
    public TakeVideoBuilder quality(@IntRange(from = 0, to = 1) int quality) {
      intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
      return this;
    }

    /**
     * MediaStore reads this limit as a long, in bytes.
     */
    public TakeVideoBuilder sizeLimit(int sizeLimit) {
      intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) sizeLimit);
      return this;
    }

    /**
     * MediaStore reads this limit in seconds.
     */
    public TakeVideoBuilder durationLimit(int durationLimit) {
      intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);
      return this;
    }

    public PickMediaManager build() {
      return new PickMediaManager(intent, output);
    }
  }
}
