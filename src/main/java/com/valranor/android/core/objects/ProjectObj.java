/*
 * Holds a campaign, a project list and description_list, whose entries are themselves lists of
 * strings.
 */
package com.valranor.android.core.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Define each ProjectObj object,
 */
public class ProjectObj implements Serializable {

    public Campaign campaign_1;
    public ArrayList<ProjectListObj> project_list;
    public ArrayList<ArrayList<String>> description_list;
}
