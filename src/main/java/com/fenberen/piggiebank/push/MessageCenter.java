package com.fenberen.piggiebank.push;

/**
 * Push vm dispatcher
 */
public interface MessageCenter {
    /**
     * FCMService calls this for pushes whose content-available flag is non-zero.
     */
    void dispatch(PushBean bean);
}
