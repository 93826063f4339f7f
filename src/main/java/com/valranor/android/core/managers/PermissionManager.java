package com.valranor.android.core.managers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionManager {
  /**
   * check permission
   */
  public static boolean checkPermission(@NonNull Activity activity,
      @NonNull String[] permissions, int requestCode) {
    ArrayList<String> permList = new ArrayList<>();
    for (String perm : permissions) {
      if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
        permList.add(perm);
      }
    }
    if (permList.size() > 0) {
      ActivityCompat.requestPermissions(activity,
          permList.toArray(new String[permList.size()]), requestCode);
      return false;
    }
    return true;
  }

  /**
   * Requests through the fragment, so the outcome reaches the fragment's
   * onRequestPermissionsResult. getContext must be non-null, so the fragment must be attached.
   */
  public static boolean checkPermission(@NonNull Fragment fragment,
      @NonNull String[] permissions, int requestCode) {
    ArrayList<String> permList = new ArrayList<>();
    for (String perm : permissions) {
      if (ContextCompat.checkSelfPermission(fragment
              .getContext(), perm) != PackageManager.PERMISSION_GRANTED) {
        permList.add(perm);
      }
    }
    if (permList.size() > 0) {
      fragment.requestPermissions(permList.toArray(new String[permList.size()]), requestCode);
      return false;
    }
    return true;
  }

  /**
   * Check that all given permissions have been granted by verifying that each entry in the
   * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
   *
   * @see Activity#onRequestPermissionsResult(int, String[], int[])
   */
  public static boolean verifyPermissions(int[] grantResults) {
    // At least one result must be checked.
    if (grantResults == null || grantResults.length < 1) {
      return false;
    }

    // Verify that each required permission has been granted, otherwise return false.
    for (int result : grantResults) {
      // One denial among several results makes the whole check false.
      if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
