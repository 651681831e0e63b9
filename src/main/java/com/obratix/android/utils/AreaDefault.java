/*
 * Holds one static, shared list of countries and a default dialing code. Both are public and
 * mutable, so any code that replaces the list changes what getId sees. getId scans the list in
 * order and returns the list id of the first entry that matches.
 */
package com.obratix.android.utils;

import com.obratix.android.model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Country list for the phone forms. It starts with Taiwan alone, so the forms work before the
 * server's list arrives; ObraTixAuth.parseGetCountry replaces it with the server's list.
 */
public class AreaDefault {
    // Taiwan's dialing code, the code the phone forms start on
    public static int dialCode = 886;

    public static List<Country> mCountries = new ArrayList<Country>();

    static {
        mCountries.add(new Country(1, "台灣", 886));
    }

    /**
     * The list id of the country with this dialing code, 0 when the list has none.
     */
    public static int getId(int dialCode) {
        for (Country country : mCountries) {
            if (country.getCountry_id() == dialCode) {
                return country.getId();
            }
        }
        return 0;
    }
}
