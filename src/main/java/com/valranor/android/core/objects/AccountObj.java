/*
 * Plain holder for an account's type and expiry text; createObj fills both fields with fixed
 * literal strings.
 */
package com.valranor.android.core.objects;

public class AccountObj {

    public String account_type;
    public String account_expiry;

    public static AccountObj createObj() {
        AccountObj obj = new AccountObj();
        obj.account_type = "type";
        obj.account_expiry = "expiry";
        return obj;
    }
}
