/*
 * Holds an email update result: the email, a success value and an error value, all as strings.
 */
package com.valranor.android.core.objects;

public class UpdateEmailObj {
    public String email;
    public String success;
    public String error;
}
