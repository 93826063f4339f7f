/*
 * Holds an account holder's name, username, account number and registration number as strings.
 */
package com.valranor.android.core.objects;

public class IpsAccountObj {
    public String real_name;
    public String ips_username;
    public String ips_account_number;
    public String chinese_registration_number;
}
