/*
 * Holds one product's fields, all as strings: id, name, returns, minimum investment, days and
 * amount.
 */
package com.valranor.android.core.objects;

public class AddProductObj {

	public String id;
	public String product; // Product name
	public String returns;
	public String min_investment;
	public String days;
	public String amount;
}
