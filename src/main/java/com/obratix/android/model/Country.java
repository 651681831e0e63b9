/*
 * Holds one country-list entry as immutable values; the getters expose the id sent to the server
 * and the dialing code, and toString prints all three fields for logging.
 */
package com.obratix.android.model;

/**
 * One entry of the server's country list: id is the list id sent to the server as country_id,
 * country_id is the dialing code (886 for Taiwan).
 */
public class Country {
    private final int id;
    private final String cname;
    private final int country_id;

    public Country(int id, String cname, int country_id) {
        this.id = id;
        this.cname = cname;
        this.country_id = country_id;
    }

    public int getId() {
        return id;
    }

    public int getCountry_id() {
        return country_id;
    }

    @Override
    public String toString() {
        return "Country{id=" + id + ", cname='" + cname + "', country_id=" + country_id + '}';
    }
}
