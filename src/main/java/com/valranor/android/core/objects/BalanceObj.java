/*
 * Holds one currency balance, with every field kept as a string. load() reads a JSON string from
 * SPManager's getBalanceSg and parses it into a list of these objects.
 */
package com.valranor.android.core.objects;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMJsonHelper;
import com.valranor.android.core.managers.SPManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class BalanceObj {

	public String currency;
	public String balance_amt;
	public String current;
	public String updated;
	public String lock;
	public String process;

	/**
	 * Converts current through getDoubleNullIsZero, then formats the resulting double with
	 * getNumberDouble.
	 */
	public String getCurrent() {
		return AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(this.current));
	}

	public void save() {

	}

	/**
	 * The anonymous TypeToken subclass keeps the generic ArrayList<BalanceObj> element type for
	 * the Gson-based parse, so the elements are built as BalanceObj.
	 */
	public static ArrayList<BalanceObj> load() {
		String data = SPManager.getInstance().getBalanceSg();
		return NMJsonHelper.fromJson(data, new TypeToken<ArrayList<BalanceObj>>() {
		}.getType());
	}
}
