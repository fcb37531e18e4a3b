package com.valdelix.baselibrary.model;

/**
 * A country by its ISO 3166 two-letter code, as the geocoder gives it (e.g. "CN").
 */
public class Country {

    private final String id;

    /**
     * The code is kept in the case it was given; nothing here changes it.
     */
    public Country(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
