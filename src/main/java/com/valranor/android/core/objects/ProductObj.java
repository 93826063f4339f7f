/*
 * Holds one product listed in an offer, with its type, name, payout status and a list of request
 * strings.
 */
package com.valranor.android.core.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Define each Product object,
 */
public class ProductObj implements Serializable {

    public String product_type;
    public String product_name;
    public String product_payout_status;
    public ArrayList<String> product_request;
}
