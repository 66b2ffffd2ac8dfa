/*
 * Holds a user name and a password as characters; both getters return the values given to the
 * constructor.
 */
package com.telletix.dpa.credentials.domain;

public class CredentialsImpl implements Credentials
{
    private final String username;
    private final char[] password;

    public CredentialsImpl(String username, char[] password)
    {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getUsername()
    {
        return username;
    }

    @Override
    public char[] getPassword()
    {
        return password;
    }
}
