/*
 * Builds and posts notifications through one shared instance, using a notification channel from
 * Android 8.0 on and NotificationCompat below it. sendNotification records an id and then posts.
 * getNotification wires in a delete intent aimed at NotificationBR, which lowers the stored badge
 * count, and a content intent built on a back stack, both keyed by that recorded id. The recorded
 * id, channel id and channel name are instance state shared by every caller of getInstance.
 */
package com.fenberen.piggiebank.utils.shortcut;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.fenberen.piggiebank.R;

/**
 * 功能描述：通知类，适配Android8.0+通知渠道
 */
public class NotificationUtils extends ContextWrapper {

    /**
     * Double-checked lazy singleton; volatile makes the fully built instance visible to other
     * threads. The first context passed becomes the base for the life of the process, and later
     * contexts are ignored.
     */
    private static volatile NotificationUtils sNotificationUtils;
    private NotificationManager manager;
    private String mChannelId = "channel_id";
    private String mChannelName = "channel_name";
    public static final String TAG = NotificationUtils.class.getName();
    public static final String DELETE_ACTION = "DELETE_ACTION";
    public static final String NOTIFY_ID = "NOTIFY_ID";
    public static final int BASE_NOTIFY_ID = 1286;
    /**
     * The last id set by sendNotification. openIntent() and deleteIntent() use it as their request
     * code, and deleteIntent() copies it into NOTIFY_ID at build time.
     */
    private int id;

    public NotificationUtils(Context base) {
        super(base);
    }

    public static NotificationUtils getInstance(Context context) {
        if (sNotificationUtils == null) {
            synchronized (NotificationUtils.class) {
                if (sNotificationUtils == null) {
                    sNotificationUtils = new NotificationUtils(context);
                }

            }
        }
        return sNotificationUtils;
    }

    public NotificationManager getManager() {
        // Fetched lazily from the base context and cached.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * 创建通知渠道
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationChannel getNotificationChannel() {
        return getNotificationChannel(mChannelId, mChannelName, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * 创建通知渠道
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationChannel getNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        try {
            if (channel.canShowBadge()) {
                channel.setShowBadge(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 低版本获取通知Builder
     */
    public NotificationCompat.Builder getCompatBuilder(String content, String text) {
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(content)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
    }

    /**
     * 获取8.0+通知Builder
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getBuilder(String content, String text) {
        // The channel is registered on every build so that mChannelId names an existing channel,
        // including after setChannelId.
        getManager().createNotificationChannel(getNotificationChannel());
        return new Notification.Builder(getApplicationContext(), mChannelId)
                .setContentTitle(content)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
    }

    /**
     * 设置通知获取通知
     */
    public Notification getNotification(String content, String text, Intent intent) {
        // Both intents read this.id, so sendNotification must set it before this runs; otherwise
        // the previous value is used, 0 before any send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = getBuilder(content, text);
            builder
                    .setDeleteIntent(deleteIntent())
                    .setContentIntent(openIntent(intent));
            return builder.build();
        } else {
            NotificationCompat.Builder builder = getCompatBuilder(content, text);
            builder
                    .setDeleteIntent(deleteIntent())
                    .setContentIntent(openIntent(intent));
            return builder.build();
        }
    }

    /**
     * 获取通知
     */
    public Notification getNotification(String content, String text) {
        // No delete intent here, so dismissing such a notification never reaches NotificationBR or
        // lowers the count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getBuilder(content, text).build();
        } else {
            return getCompatBuilder(content, text).build();
        }
    }

    /**
     * 设置通知点击事件
     */
    public void sendNotification(int id, String content, String text, Intent intent) {
        // The notification is posted under the given id, while this.id, the request code of its
        // intents, is id plus 1286; from the badge paths, which already add 1286, count 3 gives id
        // 1289 and request code 2575.
        this.id = id + BASE_NOTIFY_ID;
        if (intent != null) {
            getManager().notify(id, getNotification(content, text, intent));
        } else {
            // Without an intent the given id is dropped: the two-argument path posts under 1286,
            // sets this.id to 2572 and adds no delete intent.
            sendNotification(content, text);
        }
    }

    public void sendNotification(String content, String text) {
        sendNotification(BASE_NOTIFY_ID, content, text);
    }

    /**
     * 发送通知
     */
    public void sendNotification(int id, String content, String text) {
        this.id = id + BASE_NOTIFY_ID;
        getManager().notify(id, getNotification(content, text));
    }

    /**
     * 设置渠道id
     *
     * @param id   渠道id
     * @param name 渠道名字
     */
    public void setChannelId(String id, String name) {
        // Affects only notifications built afterwards; getBuilder then registers a channel under
        // the new id.
        mChannelId = id;
        mChannelName = name;
    }


    /**
     * 打开Intent
     */
    private PendingIntent openIntent(@NonNull Intent intent) {
        //设置唯一标识
        intent.putExtra(TAG, TAG);
        // The caller's intent is changed in place: it gains the TAG extra and becomes the last
        // entry of the back stack.
        ComponentName componentName = intent.getComponent();
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        try {
            // With data set, the URI authority is taken as an activity class name; otherwise the
            // explicit component's class is used. addParentStack adds the parents declared for
            // that activity in the manifest.
            if (intent.getData() != null) {
                stackBuilder.addParentStack(Class.forName(intent.getData().getAuthority()));
            } else if (componentName != null) {
                stackBuilder.addParentStack(Class.forName(componentName.getClassName()));
            }
            stackBuilder.addNextIntent(intent);
            // The notification's id is the request code, so each notification keeps its own extras.
            return stackBuilder.getPendingIntent(this.id, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (ClassNotFoundException e) {
            // When the class lookup fails, null is returned and the notification gets no content
            // intent.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 发送移除事件
     */
    private PendingIntent deleteIntent() {
        // Explicit intent to NotificationBR, so only that receiver gets the dismiss event.
        Intent dismissIntent = new Intent(this, NotificationBR.class);
        dismissIntent.putExtra(NOTIFY_ID, this.id);
        dismissIntent.setAction(DELETE_ACTION);
        // The notification's id is the request code, so each notification keeps its own NOTIFY_ID.
        return PendingIntent.getBroadcast(getApplicationContext(), this.id, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
