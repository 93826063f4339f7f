/*
 * Holds organisation details read from SPManager. It can check whether a logo or a name is
 * present, join the address parts, give a localized company-type label, and load the logo into an
 * ImageView.
 */
package com.valranor.android.core.objects;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valranor.android.core.R;
import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.services.ImageLoader;

public class CompanyObj {

	public String org_name; // Organisation name
	public String org_type; // Organisation type
	public String logo;
	public String address_1;
	public String address_2;
	public String city;
	public String country;

	public static CompanyObj load() {
		return SPManager.getInstance().getCompany();
	}

	/**
	 * Sets only org_type to "DEV", so isValid() stays false until org_name is set.
	 */
	public static CompanyObj createDefault(){
		CompanyObj obj = new CompanyObj();
		obj.org_type = "DEV";
		return obj;
	}

	public boolean hasLogo(){
        return !TextUtils.isEmpty(this.logo);
    }

	/**
	 * Validity depends on org_name alone. TextUtils.isEmpty treats null and "" the same.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(this.org_name);
	}

	public String getAddress(){
		return AppUtils.summaryText(address_1,address_2,city,country);
	}

	/**
	 * Lowercases org_type to build a string resource name, so "DEV" becomes company_type_dev, and
	 * looks it up in the app package. getIdentifier returns 0 when the name does not exist. That
	 * result, or an empty type, falls back to R.string.company_type_dev.
	 */
	public String getCompanyType(Context context) {
		int cType =0;
		if(!TextUtils.isEmpty(org_type))
			cType = context.getResources().getIdentifier(String.format("company_type_%s",org_type.toLowerCase()),"string",context.getPackageName());
		cType = cType>0?cType:R.string.company_type_dev;
		return context.getString(cType);
	}

	public void showLogo(ImageView view) {
		ImageLoader.getInstance().displayImage(logo, view);
	}
}
