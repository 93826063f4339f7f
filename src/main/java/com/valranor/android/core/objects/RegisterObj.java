/*
 * Holds the values entered for a new registration, each as a string.
 */
package com.valranor.android.core.objects;

public class RegisterObj {
    public String firstName;
    public String lastName;
    public String countryPrefix;
    public String mobile;
    public String email;
    public String password;
    public String userName;
}
