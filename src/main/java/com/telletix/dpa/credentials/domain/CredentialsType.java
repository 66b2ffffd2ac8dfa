/*
 * Enumerates the kinds of credentials and gives each a one-character code and the system property
 * name that selects its provider.
 */
package com.telletix.dpa.credentials.domain;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

public enum CredentialsType {
    DATABASE,
    REPOSITORY,
    VSPHERE,
    MAIL,
    LDAP;

    public static final String CREDENTIALS_PROVIDER_TYPE_GLOBAL_PROPERTY_NAME =
            "com.telletix.dpa.credentials.provider.type";

    private final char type;
    private final String propertyName;

    static {
        // checks if [type] mapping is unique
        if (Arrays.stream(CredentialsType.values())
                .map(CredentialsType::getType)
                .collect(Collectors.toSet()).size() != CredentialsType.values().length) {
            throw new IllegalStateException("CredentialsType.type ambiguous mapping");
        }
    }

    CredentialsType() {
        this(null);
    }

    CredentialsType(Character type) {
        // Without an explicit code, the upper-cased first letter of the name is used, so VSPHERE
        // gets 'V'.
        this.type = type == null ? Character.toUpperCase(name().charAt(0)) : type;
        // For example, LDAP gets com.telletix.dpa.credentials.provider.type.ldap; Locale.ROOT
        // keeps the lower-casing independent of the default locale.
        this.propertyName = CREDENTIALS_PROVIDER_TYPE_GLOBAL_PROPERTY_NAME + "." + name().toLowerCase(Locale.ROOT);
    }

    public char getType() {
        return type;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
