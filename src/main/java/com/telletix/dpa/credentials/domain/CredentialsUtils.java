/*
 * Null-tolerant static helpers over Credentials: the getters return null for null credentials, and
 * the has-checks build on them, treating null, empty or whitespace-only values as absent.
 */
package com.telletix.dpa.credentials.domain;

public final class CredentialsUtils
{
    private CredentialsUtils()
    {
    }

    public static String getUsername(Credentials credentials)
    {
        return credentials == null ? null : credentials.getUsername();
    }

    public static String getPasswordString(Credentials credentials)
    {
        return credentials == null ? null : credentials.getStringPassword();
    }

    public static boolean hasUsername(Credentials credentials)
    {
        String username = getUsername(credentials);
        return username != null && !username.isBlank();
    }

    public static boolean hasPassword(Credentials credentials)
    {
        String password = getPasswordString(credentials);
        // A password made only of whitespace, such as three spaces, counts as missing.
        return password != null && !password.isBlank();
    }
}
