/*
 * Holds a project's identity and address. getIconCountry picks a drawable named after country, and
 * getAddress joins the address parts through AppUtils.summarySpaceText.
 */
package com.valranor.android.core.objects;

import android.content.Context;

import com.valranor.android.core.R;
import com.valranor.android.core.helpers.AppUtils;

import java.io.Serializable;

public class ProjectOfferObj implements Serializable {
    //Project info
    public String id;
    public String project_type;
    public String name;
    public String developer;
    public String photo;
    public String address_1;
    public String address_2;
    public String state_region;
    public String city;
    public String country;

    /**
     * Takes state_region before city, the same order getAddress joins them in. Swapping these two
     * string arguments still compiles.
     */
    public ProjectOfferObj(String id, String project_type, String name, String developer, String photo, String address_1, String address_2, String state_region, String city, String country) {
        this.id = id;
        this.project_type = project_type;
        this.name = name;
        this.developer = developer;
        this.photo = photo;
        this.address_1 = address_1;
        this.address_2 = address_2;
        this.state_region = state_region;
        this.city = city;
        this.country = country;
    }

    /**
     * Leaves every field null; OfferObj.myOffer uses this constructor and sets the fields
     * afterwards.
     */
    public ProjectOfferObj() {

    }

    /**
     * country must be non-null, or toLowerCase throws. Hong Kong looks up ic_country_hongkong, and
     * a missing drawable, reported as identifier 0, falls back to ic_country_globe.
     */
    public int getIconCountry(Context context) {
        int iconLargeResource = context.getResources().getIdentifier(String.format("ic_country_%s",
                country.toLowerCase().replaceAll("\\s", "")), "drawable", context.getPackageName());
        return iconLargeResource == 0 ? R.drawable.ic_country_globe : iconLargeResource;
    }

    public String getAddress() {
        return AppUtils.summarySpaceText(address_1, address_2, state_region, city, country);
    }
}
