package com.valranor.android.core.objects;

/**
 * Holds a web link and a separate app link for the same banner.
 */
public class BannerObj {

	public String link; // web url
	public String app_link; // app link
	public String name; // banner name
	public String image; // image url
}
