/*
 * Unchecked exception for credentials that cannot be obtained, optionally carrying the failure
 * that caused it.
 */
package com.telletix.dpa.credentials.domain;

public class CredentialsException extends RuntimeException
{
    public CredentialsException(String message)
    {
        super(message);
    }

    public CredentialsException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
