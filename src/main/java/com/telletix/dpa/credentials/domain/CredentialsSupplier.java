/*
 * Derives the username and password from whatever getCredentials returns, yielding null when
 * either the credentials or that field is null; each derived getter calls getCredentials again
 * rather than reusing an earlier result.
 */
package com.telletix.dpa.credentials.domain;

import java.util.Optional;
import java.util.function.Supplier;

public interface CredentialsSupplier
{
    Credentials getCredentials();

    default String getUsername()
    {
        return Optional.ofNullable(getCredentials())
                .map(Credentials::getUsername)
                .orElse(null);
    }

    default char[] getPassword()
    {
        return Optional.ofNullable(getCredentials())
                .map(Credentials::getPassword)
                .orElse(null);
    }

    default String getStringPassword()
    {
        return Optional.ofNullable(getPassword())
                .map(String::new)
                .orElse(null);
    }

    /**
     * The returned supplier calls getCredentials on every get instead of capturing a single
     * result.
     */
    default Supplier<Credentials> getSupplier()
    {
        return this::getCredentials;
    }
}
