/*
 * Holds a product group's name and description; OfferObj carries one in product_group.
 */
package com.valranor.android.core.objects;

import java.io.Serializable;

/**
 * Define each ProductGroup object,
 */
public class ProductGroup implements Serializable {

    public String group_name;
    public String group_description;
}
