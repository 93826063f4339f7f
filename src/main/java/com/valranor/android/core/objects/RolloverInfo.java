/*
 * Holds a withdrawal amount string alongside a list of RollOverTo targets.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class RolloverInfo {
    public String WITHDRAWAL_AMOUNT;
    public ArrayList<RollOverTo> ROLL_OVER_TO;
}
