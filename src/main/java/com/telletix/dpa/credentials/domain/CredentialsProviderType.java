/*
 * Lists the credential sources and resolves one from a configured name.
 */
package com.telletix.dpa.credentials.domain;

import java.util.Arrays;

public enum CredentialsProviderType {
    DPA, CYBERARK_REMOTE;

    public static CredentialsProviderType fromName(String name) {
        // Matching trims and ignores case, so " cyberark_remote " gives CYBERARK_REMOTE; a null or
        // unknown name throws IllegalArgumentException.
        return Arrays.stream(values())
                .filter(type -> type.name().equalsIgnoreCase(name == null ? null : name.trim()))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Invalid CredentialsProviderType name [" + name + "]"));
    }
}
