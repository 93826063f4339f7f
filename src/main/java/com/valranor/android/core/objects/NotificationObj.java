/*
 * Pairs an alert text with its NotificationDataObj payload, and createObj builds a sample whose
 * alert depends on type.
 */
package com.valranor.android.core.objects;

public class NotificationObj {
    public String alert;
    public NotificationDataObj data;

    public static NotificationObj createObj(int type) {
        NotificationObj obj = new NotificationObj();
        obj.data = NotificationDataObj.createObj();
        // Only types 0, 1 and 2 set an alert; any other value leaves alert null.
        switch (type) {
            case 0:
                obj.alert = "新年快乐！";
                break;
            case 1:
                obj.alert = "新手注册有礼";
                break;
            case 2:
                obj.alert = "新春特惠，注册就送2000元体验金";
                break;
        }
        return obj;
    }
}
