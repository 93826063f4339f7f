/*
 * Pairs a duration with a rate, both kept as unparsed strings.
 */
package com.valranor.android.core.objects;

import java.io.Serializable;

public class DurationObj implements Serializable {
    public String duration;
    public String rate;
}
