package com.fenberen.piggiebank.push;

/***
 * Receives data dispatched from push messages
 */
public interface DataSource<T> {
    /**
     * MessageDispatcher calls this on the UI thread with the parsed payload.
     */
    void onDataLoad(T data);
}
