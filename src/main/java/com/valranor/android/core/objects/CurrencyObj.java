/*
 * Amount and currency code pair, both kept as strings.
 */
package com.valranor.android.core.objects;

public class CurrencyObj {
	public String amount;
	public String currency;
}
