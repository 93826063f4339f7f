/*
 * Maps a wallet list response onto PBBaseObj as a list of named wallet addresses.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class WalletListObj extends PBBaseObj {

    public class WalletObj {
        public String wallet_name;
        public String wallet_address;
        /**
         * A primitive boolean, so it reads false when the key is absent.
         */
        public boolean is_verified;
    }

    public ArrayList<WalletObj> data;
}
