/*
 * Holds a generic result with its error, status, message and success text, all as strings.
 */
package com.valranor.android.core.objects;

public class ResultObj {

    public String result;
    public String error;
    public String status;
    public String message;
    public String success;
}
