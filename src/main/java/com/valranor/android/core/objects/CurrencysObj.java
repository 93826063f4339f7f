/*
 * Holds two amount strings under the field names CAT and RMB.
 */
package com.valranor.android.core.objects;

public class CurrencysObj {
	public String CAT;
	public String RMB;
}
