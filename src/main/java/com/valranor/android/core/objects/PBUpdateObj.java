/*
 * Models an updates response built on PBBaseObj whose data list holds NotificationObj entries, so
 * each item gets NotificationDataObj's read-state, date and icon helpers. Update lists the same
 * payload fields.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class PBUpdateObj extends PBBaseObj {

    public ArrayList<NotificationObj> data;

    public class Data {
        public String alert;
        public Update data;

    }

    public class Update {
        public String type;
        public String id;
        public String unique_id;
        public String status;
        public String url;
        public String date_time_created;
        public String content;
    }
}
