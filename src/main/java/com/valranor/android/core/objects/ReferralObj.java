/*
 * Holds one referral program's details behind plain getters and setters that store and return
 * values unchanged, with no checks. Accessors for the underscore-prefixed fields keep that prefix,
 * as in get_program_code, and the class implements Serializable.
 */
package com.valranor.android.core.objects;

import java.io.Serializable;

public class ReferralObj implements Serializable {

    /**
     * Every field is private, so read and write them only through the accessors below.
     */
    private String title;
    private String reward_type;
    private String _program_code;
    private String description;
    private String _info_requirements;
    private String max_quantity;
    private String expiry_date;
    /**
     * This is a primitive, so it is false until setInclude_existing_user sets it.
     */
    private boolean include_existing_user;
    private String region;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReward_type() {
        return reward_type;
    }

    public void setReward_type(String reward_type) {
        this.reward_type = reward_type;
    }

    /**
     * Accessor names follow the field names exactly, so renaming a field means renaming its getter
     * and setter too.
     */
    public String get_program_code() {
        return _program_code;
    }

    public void set_program_code(String _program_code) {
        this._program_code = _program_code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String get_info_requirements() {
        return _info_requirements;
    }

    public void set_info_requirements(String _info_requirements) {
        this._info_requirements = _info_requirements;
    }

    public String getMax_quantity() {
        return max_quantity;
    }

    public void setMax_quantity(String max_quantity) {
        this.max_quantity = max_quantity;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    /**
     * This boolean getter uses the is prefix where the others use get.
     */
    public boolean isInclude_existing_user() {
        return include_existing_user;
    }

    public void setInclude_existing_user(boolean include_existing_user) {
        this.include_existing_user = include_existing_user;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

}
