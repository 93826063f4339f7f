/*
 * Holds one user's contact preference flags, each as a string.
 */
package com.valranor.android.core.objects;

public class PreferenceObj {

    public String id;
    public String no_newsletter;
    public String no_newsletter_external;
    public String dnc;
    public String no_sms;
}
