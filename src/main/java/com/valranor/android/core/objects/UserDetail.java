/*
 * Holds a user's personal, employment, social and bank details as strings, with no parsing or
 * checks.
 */
package com.valranor.android.core.objects;

public class UserDetail {
    public String id;
    public String id_type;
    public String id_number;
    public String gender;
    public String dob;
    public String employment_status;
    public String industry;
    public String company_name;
    public String china_real_name;
    public String china_registration_number;
    public String income;
    public String saving;
    public String weibo_acc;
    public String wechat_acc;
    public String bank_name;
    public String bank_acc_no;
    public String bank_acc_holder_name;
}
