/*
 * Maps a user info response onto PBBaseObj: data.userinfo carries contact and address fields,
 * per-currency amount lists, bank accounts, interest rates and a display flag. Every amount list
 * uses Datas, a currency with an amount string, and Datas.getAmount gives the formatted value. The
 * nested classes are non-static, so each instance is tied to an enclosing object.
 */
package com.valranor.android.core.objects;

import com.valranor.android.core.helpers.AppUtils;

import java.util.ArrayList;

public class UserInfoObj extends PBBaseObj {

    /**
     * One bank account entry; every field, including currency and branch code, is a string.
     */
    public class BankDetail {
        public String bank_name;
        public String bank_currency;
        public String bank_acc_holder_name;
        public String bank_acc_no;
        public String bank_nick_name;
        public String bank_branch_code;
    }

    /**
     * An interest rate entry; percent stays a string, so callers must parse it before doing any
     * arithmetic.
     */
    public class InterestData {
        public String percent;
        public String currency;
    }

    public class UserInfo {

        public String username;
        public String referral_code;
        public String email;
        public String country_prefix;
        public String cellphone;
        public String address_1;
        public String address_2;
        public String city;
        public String region_state;
        public String postal_code;
        public String country;

        public String first_name;
        public String last_name;
        public String gender;
        public String name;

        /**
         * Each list below holds one Datas entry per currency; any list may be null when the
         * response leaves it out.
         */
        public ArrayList<Datas> balances;

        public ArrayList<Datas> invested_amt;

        public ArrayList<Datas> realized_payout;

        public ArrayList<Datas> processing_fund_in;

        public ArrayList<Datas> processing_fund_out;

        public ArrayList<BankDetail> bank_accounts;

        public ArrayList<InterestData> interest_rates;

        /**
         * A primitive boolean, so it defaults to false when the key is absent.
         */
        public boolean ico_display;

    }

    public class Data {
        public UserInfo userinfo;
    }

    /**
     * One currency and amount pair, shared by the balance, investment, payout and processing
     * lists.
     */
    public class Datas {
        public String currency;
        public String amount;

        /**
         * Passes amount through AppUtils.getDoubleNullIsZero and formats that number with
         * AppUtils.getNumberDouble, so a null amount goes in as zero and does not throw here.
         */
        public String getAmount(){
            //return double String
            return AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(amount));
        }
    }

    public Data data;
}
