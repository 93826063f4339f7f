/*
 * Holds one media item's text, link, date, title and image address.
 */
package com.valranor.android.core.objects;

public class MediaSampleObj {
    public String short_text;
    public String link;
    public String date;
    public String title;
    public String image_url;
}
