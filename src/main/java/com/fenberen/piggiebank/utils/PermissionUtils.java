/*
 * Requests Android runtime permissions and, once the user answers, explains any denials in a
 * dialog whose positive button opens this app's system settings page. requestPermissions sends
 * every permission under one fixed request code as soon as it finds one missing. The hosting
 * activity must pass its own onRequestPermissionsResult arguments to the static method here, which
 * handles only that code. Every user-facing text is Chinese when the default locale's language is
 * "zh" and English otherwise.
 */
package com.fenberen.piggiebank.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PermissionUtils {

    /**
     * Results come back tagged with this code, so other requests in the same activity must use a
     * different code or their denials would also raise the dialog.
     */
    private static final int RQ_MULTIPLE_PERMISSIONS = 7000; //自定义的请求码


     /**
      * Returns true only when a request was sent. It returns false when every permission is
      * already granted, or below API 23, where permissions are granted at install time.
      */
     public static boolean requestPermissions(Activity activity, String...permissions){
         boolean needRequestPermission = false;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //如果当前系统版本大于6.0
             for (String permission : permissions) {
                 if (ContextCompat.checkSelfPermission(activity, permission)
                         != PackageManager.PERMISSION_GRANTED) {  //如果没有所需要的权限
                     //调用requestPermissions请求权限,会弹出一个系统dialog,用户选择结果通过requestCode识别
                     needRequestPermission = true;
                    // The whole array is requested, including permissions already granted, so the
                    // result covers every permission. The break keeps the loop from sending a
                    // second request.
                    activity.requestPermissions(permissions, RQ_MULTIPLE_PERMISSIONS);
                    break;
                 }

             }
         }
         return needRequestPermission;
     }


    public static void onRequestPermissionsResult(Context context,int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults){
        // An empty grantResults array means the request was cancelled, so nothing is shown.
        if (requestCode == RQ_MULTIPLE_PERMISSIONS && grantResults.length > 0) {  //如果是申请多个权限功能
            //获取拒绝了的权限
            boolean zh = isZh();
            List<String> deniedPermissions = new ArrayList<>();
            StringBuilder info = new StringBuilder();
            info.append(zh?"请在设置->应用->":"Please go to \nSettings->Application->");
            info.append(getAppName(context));
            info.append(zh?"->权限管理中允许以下权限:":"->Permissions \nto authorize the followings\n");

            // permissions and grantResults are parallel arrays; index i of one answers index i of
            // the other.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permissions[i]);
                    // Permissions that permissionStrToUser does not list map to "", giving a bare
                    // "-" line. Denying CAMERA and CALL_PHONE in English adds "\n-Camera\n-Call
                    // Phone".
                    info.append("\n-").append(permissionStrToUser(permissions[i]));
                }
            }
            // The dialog appears only when at least one permission was denied; the header text
            // built above is otherwise discarded.
            if (!deniedPermissions.isEmpty()){
                info.append(zh?"\n否则无法正常使用该功能":"\n\nor else you will not be able to use this functionality");
                showDialog(context,info.toString());
            }

        }
    }



    /**
     * The context has to be able to host a dialog window, in practice the activity that asked.
     */
    private static void showDialog(Context context,String msg){
        boolean zh = isZh();
        new AlertDialog.Builder(context)
                .setTitle(zh?"提示":"Attention")
                .setMessage(msg)
                .setNegativeButton((zh?"取消":"cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton((zh?"去设置":"Go to settings"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // NEW_TASK lets startActivity work even when the context is not an
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package:" URI selects this app's details page in system settings.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                }).create().show();
   }

    /**
     * Returns "" on any failure. When the manifest label is a literal string rather than a
     * resource, labelRes is 0, getString throws, and the name is left out of the message.
     */
    private static String getAppName(Context context)  {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        }catch (Exception e){
            e.printStackTrace();
        }
        return appName;
    }

    private static String permissionStrToUser(String permissionStr){
        String per ="";
        boolean zh = isZh();
        // Fine and coarse location share one label, as do the two WiFi permissions, so denying
        // both of a pair lists the same label twice.
        switch (permissionStr){
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                per = zh?"定位":"Location";
                break;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
                per = zh?"读取外部存储空间":"Read External Storage";
                break;

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                per= zh?"写入外部存储空间":"Write External Storage";
                break;

            case Manifest.permission.CAMERA:
                per = zh?"相机":"Camera";
                break;

            case Manifest.permission.READ_CONTACTS:
                per = zh?"读取联系人":"Read Contacts";
                break;

            case Manifest.permission.CALL_PHONE:
                per = zh?"拨打电话":"Call Phone";
                break;

            case Manifest.permission.ACCESS_WIFI_STATE:
            case Manifest.permission.CHANGE_WIFI_STATE:
                per = zh?"打开WIFI":"Open WiFi";
                break;

            case Manifest.permission.WRITE_SETTINGS:
                per = zh?"读取或写入系统设置":"Write Settings";
                break;

            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                per = zh?"悬浮窗":"System Alert Window";
                break;
        }
        return per;
    }

    public static boolean isZh() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Only the language code is compared, so every Chinese region and script, such as zh_CN
        // and zh_TW, counts as Chinese.
        return language.equals("zh");
    }

}
