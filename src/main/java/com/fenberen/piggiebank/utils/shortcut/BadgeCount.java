/*
 * Shows an unread count on the launcher icon for several vendor launchers and keeps a running
 * count in SharedPreferences. The public entry points clamp the count to 0–99 and pick a path from
 * Build.MANUFACTURER. On Xiaomi the count is set by reflection on a posted notification. Samsung
 * gets a broadcast, Huawei a content provider call, and Sony an asynchronous provider insert; any
 * other maker gets a plain notification, and only in the notifying variant. getCount, saveCount
 * and clearCount share one preferences file, which NotificationBR also updates when a notification
 * is dismissed, and each vendor path catches and prints its own exceptions.
 */
package com.fenberen.piggiebank.utils.shortcut;

import android.app.Notification;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 功能描述：角标处理,华为，小米，三星，索尼手机
 */
public class BadgeCount {

    /**
     * Also names the SharedPreferences file in getCount and saveCount, so renaming the class moves
     * the stored count to a new, empty file.
     */
    private static final String TAG = BadgeCount.class.getName();

    /**
     * 角标数量，不自动加一
     */
    public static void addBadgeCount(Context context, int count) {
        // 尝试添加角标
        Log.i(TAG, "manufacturer=" + Build.MANUFACTURER);
        // Clamps before dispatch, so -3 becomes 0 and 150 becomes 99; the stored count is not
        // touched here.
        if (count < 0) {
            count = 0;
        } else if (count > 99) {
            count = 99;
        }
        // Only Samsung, Huawei and Sony get a call here, each with notify false so no notification
        // is posted; on any other maker, Xiaomi included, this method only logs.
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                samsungBadgeCount(context, count, false, "", "",null);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                huaweiBadgeCount(context, count, false, "", "",null);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("sony")) {
                sonyBadgeCount(context, count, false, "", "",null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 角标在原有基础上加一
     */
    public static void addBadgeCountWithNotify(Context context, String content, String text, Intent intent) {
        addBadgeCountWithNotify(context, true, 0, content, text, intent);
    }

    /**
     * 角标添加自定义数量
     */
    public static void addBadgeCountWithNotify(Context context, int count, String content, String text, Intent intent) {
        addBadgeCountWithNotify(context, false, count, content, text, intent);
    }

    /**
     * 添加角标方法整合
     *
     * @param add     是否在原有基础上加1,开启后角标数量无效
     * @param count   角标数量
     * @param content 通知栏标题
     * @param text    通知栏文字
     * @param intent  点击跳转
     */
    public static void addBadgeCountWithNotify(Context context, boolean add, int count, String content, String text, Intent intent) {
        // 尝试添加角标
        Log.i(TAG, "manufacturer=" + Build.MANUFACTURER);
        // With add, the stored count plus one is saved before clamping, so a stored 120 saves 121
        // while the badge shows 99; without add the stored count is left as is.
        if (add) {
            count = getCount(context) + 1;
            saveCount(context, count);
        }
        if (count < 0) {
            count = 0;
        } else if (count > 99) {
            count = 99;
        }
        // The Xiaomi path sets the count on the posted notification itself; the else branch only
        // posts a notification, passing count as the id, so count 3 is posted under id 3.
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                xiaoMiBadgeCount(context, count, content, text, intent);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                samsungBadgeCount(context, count, true, content, text, intent);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                huaweiBadgeCount(context, count, true, content, text, intent);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("sony")) {
                sonyBadgeCount(context, count, true, content, text, intent);
            } else {
                NotificationUtils.getInstance(context).sendNotification(count, content, text, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 小米
     */
    private static void xiaoMiBadgeCount(Context context, int badgeCount, String content, String text, Intent intent) {
        Notification notification;
        NotificationUtils notificationUtils = NotificationUtils.getInstance(context);
        notification = notificationUtils.getNotification(content, text, intent);
        // Posts under badgeCount + 1286, so each count value has its own notification id; the
        // notification's pending intents use whatever this.id last held, since sendNotification is
        // not called on this path.
        notificationUtils.getManager().notify(badgeCount + NotificationUtils.BASE_NOTIFY_ID, notification);
        try {
            // getDeclaredField looks only at the runtime Notification class, so where it has no
            // extraNotification field this throws and is caught below, after the notification has
            // already been posted.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, badgeCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 三星
     */
    private static void samsungBadgeCount(Context context, int count, boolean notify, String content, String text, Intent intent) {
        if (notify) {
            NotificationUtils.getInstance(context)
                    .sendNotification(count + NotificationUtils.BASE_NOTIFY_ID, content, text, intent);
        }
        try {
            String launcherClassName = getLaunchActivityName(context);
            // The broadcast names the launcher activity, which is null when no launcher entry
            // matches the package.
            Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badgeIntent.putExtra("badge_count", count);
            badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
            badgeIntent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(badgeIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 华为
     */
    private static void huaweiBadgeCount(Context context, int badgeCount, boolean notify, String content, String text, Intent intent) {
        if (notify) {
            NotificationUtils.getInstance(context)
                    .sendNotification(badgeCount + NotificationUtils.BASE_NOTIFY_ID, content, text, intent);
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("class", getLaunchActivityName(context));
            bundle.putString("package", context.getPackageName()); // 包名
            bundle.putInt("badgenumber", badgeCount);
            // ContentResolver.call runs the provider's change_badge method with the bundle; when
            // no such provider exists it throws and the catch below prints it.
            context.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sonyBadgeCount(Context context, int badgeCount, boolean notify, String content, String text, Intent intent) {
        if (notify) {
            NotificationUtils.getInstance(context)
                    .sendNotification(badgeCount + NotificationUtils.BASE_NOTIFY_ID, content, text, intent);
        }
        try {
            ContentValues values = new ContentValues();
            values.put(Columns.BADGE_COUNT, badgeCount);
            values.put(Columns.PACKAGE_NAME, context.getPackageName());
            // The activity name is the package name, a dot, and the name returned by
            // getLaunchActivityName.
            values.put(Columns.ACTIVITY_NAME, context.getPackageName() + "." + getLaunchActivityName(context));
            ContentResolver resolver = context.getContentResolver();
            // Building the handler needs a Looper on the calling thread; the insert itself is
            // queued, so this method returns before the provider receives it.
            QueryHandler queryHandler = new QueryHandler(resolver);
            queryHandler.startInsert(0, null, CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result handler for the Sony insert; onInsertComplete runs on the thread that created the
     * handler and only logs.
     */
    private static class QueryHandler extends AsyncQueryHandler {

        private QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            Log.i(TAG, "sonyOnInsertComplete");
        }
    }

    /**
     * Column names of the Sony badge provider, used as ContentValues keys in sonyBadgeCount.
     */
    interface Columns {

        /**
         * Package name of the application.
         * <p/>
         * <P>Type: TEXT</P>
         */
        String PACKAGE_NAME = "package_name";

        /**
         * Activity name of the application.
         * <p/>
         * <P>Type: TEXT</P>
         */
        String ACTIVITY_NAME = "activity_name";

        /**
         * Number of unread messages.
         * <p/>
         * <P>Type: INTEGER</P>
         */
        String BADGE_COUNT = "badge_count";
    }


    public final static String PERMISSION_INSERT_BADGES = "com.sonymobile.home.permission.PROVIDER_INSERT_BADGE";
    private static final Uri BASE_URI = Uri.parse("content://com.sonymobile.home.resourceprovider");
    /**
     * BASE_URI with the badge path appended; the insert target in sonyBadgeCount.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "badge");
    public static final String AUTHORITY = "com.sonymobile.home.resourceprovider";
    public static final String BADGE_PATH = "badge";
    public static final String MIME_TYPE = "vnd.android.cursor.dir/vnd.com.sonymobile.home.resourceprovider.badge";


    /**
     * Scans every MAIN/LAUNCHER activity on the device and returns the first whose package matches
     * this app's, ignoring case; null when none matches or the query throws.
     */
    public static String getLaunchActivityName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                    return info.activityInfo.name;
                }
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static int getCount(Context context) {
        // Reads the running count, 0 when nothing has been saved yet.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt("mCount", 0);
    }

    /**
     * Resets the stored count, then pushes 0 to the badge without posting a notification; on
     * Xiaomi and unlisted makers only the stored value changes.
     */
    public static void clearCount(Context context) {
        saveCount(context, 0);
        BadgeCount.addBadgeCount(context, 0);
    }

    public static void saveCount(Context context, int newNum) {
        // Negative values are dropped and the old value kept; apply writes to disk asynchronously
        // but updates the in-memory value at once, so a following getCount sees it.
        if (newNum >= 0) {
            context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt("mCount", newNum).apply();
        }
    }
}
