/*
 * Holds one notification's payload and derives display values from it. isUnRead compares status
 * with UNREAD, getCreated turns the creation timestamp into a short localized date, and getIcon
 * finds a drawable named after the type. createObj builds a filled-in sample instance.
 */
package com.valranor.android.core.objects;

import android.content.Context;

import com.valranor.android.core.R;
import com.valranor.android.core.helpers.Logger;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NotificationDataObj {
    private static final String TAG = NotificationObj.class.getSimpleName();
    public static final String UNREAD = "UNREAD";
    public static final String READ = "READ";

    public String url;
    public String status;
    public String type;
    public String id;
    public String unique_id;
    public String date_time_created;
    public String content;

    /**
     * Only the exact value UNREAD counts, so a null or lower-case status returns false.
     */
    public boolean isUnRead() {
        return UNREAD.equals(status);
    }

    /**
     * Returns null when no timestamp is set. When parsing fails it returns the localized
     * datetime_format_error string, so callers always get text once a timestamp exists.
     */
    public String getCreated(Context context) {
        if (date_time_created == null) return null;
        // Fractional seconds are cut because the pattern has none, e.g. 11:08:12.345+0800 becomes
        // 11:08:12+0800 and 11:08:12.345Z becomes 11:08:12Z. This rewrites the field itself.
        if (date_time_created.contains(".")) {
            date_time_created = date_time_created.replaceFirst("\\.\\d*", "");
        }
        String outDate = null;
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ");
            // Because withOffsetParsed is not used, the parsed instant is moved to the device's
            // default zone, and shortDateTime prints local time in the locale's short style.
            DateTime dateTime = formatter.parseDateTime(date_time_created);
            DateTimeFormatter outFormat = DateTimeFormat.shortDateTime();
            outDate = outFormat.print(dateTime);
        } catch (IllegalArgumentException e) {
            outDate = context.getString(R.string.datetime_format_error);
            Logger.e(TAG, "" + e.getMessage());
        }
        return outDate;
    }

    public int getIcon(Context context) {
        int iconNotify = 0;
        // A type such as Special Offer becomes ic_notification_specialoffer. getIdentifier returns
        // 0 when no such drawable exists, and that case, like a null type, falls back to the
        // general icon.
        if (type != null) {
            iconNotify = context.getResources().getIdentifier(String.format("ic_notification_%s", type.toLowerCase().replaceAll("\\s", "")), "drawable", context.getPackageName());
        }
        if (iconNotify == 0) iconNotify = R.drawable.ic_notification_general;
        return iconNotify;
    }

    public static NotificationDataObj createObj() {
        NotificationDataObj obj = new NotificationDataObj();
        obj.url = "http://www.sample-notice.example/";
        obj.status = UNREAD;
        obj.type = "offer";
        obj.id = "id";
        obj.unique_id = "unique_id";
        obj.date_time_created = "2016-11-02 11:08:12Z";
        return obj;
    }
}
