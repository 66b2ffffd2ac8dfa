/*
 * Unchecked exception for a database left partially unregistered; it carries only a message.
 */
package com.telletix.dpa.database.registration.exceptions;

public class DatabasePartiallyUnregisteredException extends RuntimeException {
    private static final long serialVersionUID = 7364366419809345978L;

    public DatabasePartiallyUnregisteredException(String message) {
        super(message);
    }
}
