package com.telletix.dpa.credentials.domain;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Holds login and password for some credential entity.
 */
public interface Credentials extends Serializable
{
    @Nullable String getUsername();

    /**
     * @return password as char array.
     */
    @Nullable char[] getPassword();

    /**
     * @return password as String.
     */
    default @Nullable String getStringPassword()
    {
        char[] password = getPassword();
        return password != null ? new String(password) : null;
    }

    default int getUsernamePasswordHash()
    {
        // Hashes the password's contents, not the array reference. With both fields null this
        // gives 31 * 31 + 0 = 961.
        return 31 * Objects.hash(getUsername()) + Arrays.hashCode(getPassword());
    }

    static int getUsernamePasswordHashOf(@Nullable Credentials credentials)
    {
        // Null credentials hash to 0, which differs from 961 for credentials with null fields.
        return credentials == null ? 0 : credentials.getUsernamePasswordHash();
    }
}
