/*
 * Converts a UTC timestamp string to local display text. convertToDate takes its input as a
 * parameter rather than reading start_date or end_date.
 */
package com.valranor.android.core.objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RegionObj {
    public String region;
    public String name;
    public String start_date;
    public String end_date;
    public String cat_reward_amount;

    public String convertToDate(String dateStr) {
        // The input must match exactly, including a literal Z, or parse throws
        // IllegalArgumentException. For example, 16:30:00Z on a device at UTC+8 prints 00:30:00 of
        // the next day.
        DateTime dateTime = DateTime.parse(dateStr, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC());
        DateTimeFormatter outFormat = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss").withZone(DateTimeZone.getDefault());
        return outFormat.print(dateTime);
    }
}
