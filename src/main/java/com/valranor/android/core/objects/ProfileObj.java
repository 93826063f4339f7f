/*
 * Holds a user's profile and formats it for display. getAddress joins the address parts through
 * AppUtils, getPhone and getCountryCode format the prefix, and createObj builds a sample profile.
 */
package com.valranor.android.core.objects;

import com.valranor.android.core.helpers.AppUtils;

/**
 * Define each Profile object,
 */
public class ProfileObj {

    public String id;

    //Personal Information
    public String nationality;

    //Contact Information
    public String country_prefix;
    public String cellphone;

    //Address Information
    public String address_1;
    public String address_2;
    public String postal_code;
    public String city;
    public String region_state;
    public String country;

    public boolean cellphone_verified;
    public String salutation;

    public String getAddress() {
        return AppUtils.summaryText(address_1, address_2, city, region_state, country);
    }

    /**
     * Joins with one space, so prefix 86 and cellphone 10000000000 give 86 10000000000.
     */
    public String getPhone() {
        return country_prefix + " " + cellphone;
    }

    /**
     * True for a null or empty prefix; getPhone and getCountryCode do not perform this check
     * themselves.
     */
    public boolean isInvalidCountryPrefix() {
        return country_prefix == null || country_prefix.isEmpty();
    }

    /**
     * Puts a space after the plus sign, so 86 becomes + 86.
     */
    public String getCountryCode() {
        return String.format("+ %s", country_prefix);
    }

    /**
     * Builds a sample profile with every field except nationality and salutation filled, and with
     * cellphone_verified left false.
     */
    public static ProfileObj createObj() {
        ProfileObj obj = new ProfileObj();
        obj.id = "2016";

        obj.country_prefix = "86";
        obj.cellphone = "10000000000";
        obj.address_1 = "address_1";
        obj.address_2 = "address_2";
        obj.postal_code = "350000";
        obj.city = "Fu Zhou";
        obj.region_state = "can shan";
        obj.country = "China";
        return obj;
    }
}
