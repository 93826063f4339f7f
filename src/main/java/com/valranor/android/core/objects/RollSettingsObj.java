/*
 * Holds roll-over settings and the choices offered. Gson maps the choice keys 0 to 3 onto Choice
 * fields: key 0 must hold an array of DurationObj, and keys 1 to 3 hold single objects.
 */
package com.valranor.android.core.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Define each RollSetting object,
 */
public class RollSettingsObj implements Serializable {

    public boolean pc_rollover;
    public boolean rollover_switch;
    public String remain_amount;
    public Choice choice;
    public String max_rollover_amount;

    public class Choice implements Serializable {
        @SerializedName("0")
        public ArrayList<DurationObj> duration;

        @SerializedName("1")
        public DurationObj duration1;

        @SerializedName("2")
        public DurationObj duration2;

        @SerializedName("3")
        public DurationObj duration3;
    }
}
