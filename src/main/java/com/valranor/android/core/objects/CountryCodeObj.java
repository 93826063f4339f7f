/*
 * Dialing code entry whose toString joins region and code, so "CN" and "86" give "CN(+86)".
 */
package com.valranor.android.core.objects;

public class CountryCodeObj {

	public String region;
	public String code;
    public String name;

	@Override
	public String toString() {
		return String.format("%s(+%s)", region, code);
	}


}
