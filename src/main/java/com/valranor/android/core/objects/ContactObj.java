package com.valranor.android.core.objects;

import com.valranor.android.core.helpers.AppUtils;

public class ContactObj {
	public String name;
	public String reg_no;
	public String add_1;
	public String add_2;
	public String city;
	public String country;
	public String phone_no;
	public String postal_code;

	/**
	 * Order here differs from field order, and add_2 is not included.
	 */
	public String getAddress(){
		return AppUtils.summaryText(add_1,city,phone_no,postal_code,name,country,reg_no);
	}

}
