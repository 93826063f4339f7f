/*
 * Holds one roll-over target: an amount and a product unique code.
 */
package com.valranor.android.core.objects;

public class RollOverTo {
    public String amount;
    public String product_unique_code;
}
