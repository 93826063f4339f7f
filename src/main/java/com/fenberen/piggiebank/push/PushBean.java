/*
 * Holds a push data payload as read by Gson: the "message" key fills title, and
 * "content-available" fills contentAvailable. FCMService shows a notification when
 * contentAvailable is 0 and dispatches the bean for any other value. MessageDispatcher matches
 * type against QUICK_PAY and parses data as a nested JSON string.
 */
package com.fenberen.piggiebank.push;

import com.google.gson.annotations.SerializedName;

/**
 * Push vm bean map
 */
public class PushBean {

    public final static String QUICK_PAY = "quick_pay";

    // base
    @SerializedName("message")
    private String title;
    private String url;
    private String type;
    private String id;
    private String uniqueId;
    private String status;
    private String dateTimeCreated;
    private String content;
    @SerializedName("content-available")
    private int contentAvailable;
    private String data;
    private boolean isTest;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        // Returns "" in place of null, so callers can trim and search the url without a null
        // check.
        if (url == null) {
            return "";
        }

        return url;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getStatus() {
        return status;
    }

    public String getDateTimeCreated() {
        return dateTimeCreated;
    }

    public String getContent() {
        return content;
    }

    public int getContentAvailable() {
        return contentAvailable;
    }

    public String getData() {
        return data;
    }

    public boolean isTest() {
        return isTest;
    }
}
