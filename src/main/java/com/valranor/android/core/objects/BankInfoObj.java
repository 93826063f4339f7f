/*
 * Carries a user's bank account and contact details as strings. It offers a formatter for the
 * phone country prefix and a factory that sets every field except other_bank_name to fixed values.
 */
package com.valranor.android.core.objects;

public class BankInfoObj {

	public String bank_acc_holder_name; // BankAccountName
	public String bank_acc_no; // BankAccountNo.
	public String bank_name; // BankName
	public String other_bank_name; // BankInfo.other
	public String cellphone;
	public String country_prefix;
	public String first_name;
	public String last_name;
	public String preferred_payment_method;

	/**
	 * Puts a plus and a space before the prefix, so "86" becomes "+ 86". A null prefix gives "+
	 * null".
	 */
	public String getCountryCode() {
		return String.format("+ %s", this.country_prefix);
	}

	public static BankInfoObj createObj() {
		BankInfoObj obj = new BankInfoObj();
		obj.cellphone = "13800000000";
		obj.country_prefix = "86";
		obj.first_name = "alex";
		obj.last_name = "sample";
		obj.bank_acc_holder_name = "bank_acc_holder_name";
		obj.bank_acc_no = "00000000000000";
		obj.preferred_payment_method = "pay_way";
		obj.bank_name = "CMCC";
		return obj;
	}
}
