/*
 * Holds app version details as strings: the version, a link, a description and an upload date.
 */
package com.valranor.android.core.objects;

public class VersionObj {

    public String version;
    public String link;
    public String description;
    public String upload_date;
}
