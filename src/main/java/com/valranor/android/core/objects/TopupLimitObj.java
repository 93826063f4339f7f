/*
 * Holds top-up limits as three strings: single, daily and bank.
 */
package com.valranor.android.core.objects;

public class TopupLimitObj {

    public String single;
    public String daily;
    public String bank;
}
