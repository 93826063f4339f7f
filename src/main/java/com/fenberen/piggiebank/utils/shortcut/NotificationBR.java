/*
 * Receives the broadcast that NotificationUtils attaches as a notification's delete intent, takes
 * one off the stored badge count and pushes the new value to the launcher badge.
 */
package com.fenberen.piggiebank.utils.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valranor.android.core.helpers.Logger;

/**
 * 功能描述：广播接收通知
 */
public class NotificationBR extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. With a stored 0, the badge gets -1 clamped to 0 and saveCount
        // drops -1, so the count stays 0.
        if (NotificationUtils.DELETE_ACTION.equals(intent.getAction())) {
            Logger.d("NotificationBR","角标数量减一");
            int count = BadgeCount.getCount(context);
            count = count - 1;
            BadgeCount.addBadgeCount(context, count);
            BadgeCount.saveCount(context,count);
        }
    }
}
