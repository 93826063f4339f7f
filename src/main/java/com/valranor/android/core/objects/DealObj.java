/*
 * Groups a deal portfolio: the total invested amounts, plus deal lists split into ongoing,
 * completed, funded and all.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class DealObj {
	public CurrencysObj total_invest_amount;
	public ArrayList<DealDataObj> ongoing;
	public ArrayList<DealDataObj> completed;
	public ArrayList<DealDataObj> funded;
	public ArrayList<DealDataObj> all;
}
