package com.fenberen.piggiebank.push;

/**
 * Push vm layout map
 */
public class MessageCard {
    /**
     * Plain holder with one public message string.
     */
    public String message;
}
