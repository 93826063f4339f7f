/*
 * Holds one project list entry. Each bound of the return and duration ranges is a separate string,
 * and duration_unit names the unit.
 */
package com.valranor.android.core.objects;

import java.io.Serializable;

public class ProjectListObj implements Serializable {
    public String min_investment;
    public String duration_unit;
    public String project_title;
    public String project_tag;
    public String duration_max;
    public String duration_min;
    public String annual_return_max;
    public String annual_return_min;
    public String currency;
}
