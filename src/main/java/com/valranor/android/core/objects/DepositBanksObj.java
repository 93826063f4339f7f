/*
 * Response wrapper extending PBBaseObj. Its data holds the deposit bank list and a transfer-cost
 * disclaimer, and each bank's account, code and swift details are kept as strings.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class DepositBanksObj extends PBBaseObj{

	public Data data;

	/**
	 * Data and DepositBank are inner classes, not static ones, so each instance needs an enclosing
	 * DepositBanksObj.
	 */
	public class Data {

		public ArrayList<DepositBank> deposit_banks;

		public String transfer_cost_disclaimer;

		public String getStatement() {
			return transfer_cost_disclaimer;
		}

	}

	public class DepositBank {

		public String bank_name;
		public String bank_code;
		public String bank_branch_code;
		public String bank_address;
		public String bank_acc_no;
		public String bank_acc_holder_name;
		public String currency;
		public String swift;
	}

}
