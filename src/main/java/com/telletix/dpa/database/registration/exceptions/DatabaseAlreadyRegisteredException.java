/*
 * Unchecked exception signalling that a database is already registered; it carries only a message.
 */
package com.telletix.dpa.database.registration.exceptions;

public class DatabaseAlreadyRegisteredException extends RuntimeException {
    private static final long serialVersionUID = 6529054286429640428L;

    public DatabaseAlreadyRegisteredException(String message) {
        super(message);
    }
}
