/*
 * Request body of an account activation: the user's first and last name, email, company, country
 * code and chosen data center id, all held as plain mutable properties.
 */
package com.telletix.dpa.plugin.platformconnect.domain;

/**
 * Request to activate a platform (SWO) account, posted to Cloud Connect ({@code /activate}).
 */
public class SWOAccountCreate {

    /**
     * Every field starts null, and nothing in this class checks that any of them is set or well
     * formed before the object is sent.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String companyName;
    private String countryCode;
    /**
     * Id of the chosen data center; the activation answer in SWOAccountCreateResponse carries a
     * field of the same name.
     */
    private String cloudProviderId;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCloudProviderId() {
        return cloudProviderId;
    }

    public void setCloudProviderId(String cloudProviderId) {
        this.cloudProviderId = cloudProviderId;
    }
}
