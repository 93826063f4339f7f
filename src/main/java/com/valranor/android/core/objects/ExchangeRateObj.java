/*
 * Adds to the PBBaseObj response a list of currency-pair rates, each rate kept as a string.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class ExchangeRateObj extends PBBaseObj {
    public ArrayList<Data> data;

    public class Data {
        public String from_currency;
        public String to_currency;
        public String rate;
    }
}
