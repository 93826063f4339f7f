/*
 * Serializable pair of a URL and a list of content strings, so instances can go through Java
 * serialization.
 */
package com.valranor.android.core.objects;

import java.io.Serializable;
import java.util.List;

public class Campaign implements Serializable {
    public String url;
    public List<String> content;
}
