/*
 * Adds to PBBaseObj a list whose element type is left open as a wildcard.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class ICOInvestmentsObj extends PBBaseObj {
    public Data data;

    public class Data {
        public ArrayList<?> ico_list;
    }
}
