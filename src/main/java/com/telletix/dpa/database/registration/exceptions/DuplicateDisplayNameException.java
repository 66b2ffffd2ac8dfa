/*
 * Unchecked exception for a display name already in use; carries only a message.
 */
package com.telletix.dpa.database.registration.exceptions;

public class DuplicateDisplayNameException extends RuntimeException {
    private static final long serialVersionUID = 972957240552381679L;

    public DuplicateDisplayNameException(String message) {
        super(message);
    }
}
