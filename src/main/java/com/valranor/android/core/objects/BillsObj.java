/*
 * One bill entry: date-time, amount, currency, payment type and type, all kept as strings.
 */
package com.valranor.android.core.objects;

public class BillsObj {
	public String datetime; // date and time.
	public String amount;
	public String currency;
	public String payment_type;
	public String type;
}
