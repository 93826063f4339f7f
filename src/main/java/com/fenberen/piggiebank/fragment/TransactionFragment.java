package com.fenberen.piggiebank.fragment;

/**
 * Lists all transactions, pending and completed, in the date range passed in through the
 * arguments: DailyInterestFragment without its item-code filter.
 */
public class TransactionFragment extends DailyInterestFragment {

    public TransactionFragment() {
        itemCode = null;
    }
}
