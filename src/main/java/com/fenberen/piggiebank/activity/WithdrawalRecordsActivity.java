package com.fenberen.piggiebank.activity;

import android.os.Bundle;

/**
 * Withdrawal records: RecordsActivity with the WITHDRAW type. It is opened without extras, so the
 * type is supplied here.
 */
public class WithdrawalRecordsActivity extends RecordsActivity {

	@Override
	protected boolean initArg(Bundle bundle) {
		Bundle args = new Bundle();
		args.putInt(TYPE, WITHDRAW);
		return super.initArg(args);
	}
}
