/*
 * Holds the country list that Jackson reads from the countries JSON. Unknown properties are
 * ignored on both the outer object and each country, so extra fields in the file do not fail the
 * read.
 */
package com.telletix.dpa.plugin.platformconnect.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries offered for an account activation, read from {@code countries.json}
 * ({@code {"countries": [{"code": "US", "name": "United States"}, ...]}}).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountryResult {

    /**
     * Starts as an empty list, so a document without a countries key still yields an empty list,
     * unless the setter is given null.
     */
    private List<Country> countries = new ArrayList<>();

    public List<Country> getCountries() {
        return countries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    /**
     * A country.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Country {

        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
