/*
 * Maps a transfer response onto PBBaseObj, with the new balances of the source and target accounts
 * as strings.
 */
package com.valranor.android.core.objects;

public class TransferAssetObj extends PBBaseObj {

    public class Balance{
        public String new_from_balance;
        public String new_to_balance;
    }

    public Balance data;
}
