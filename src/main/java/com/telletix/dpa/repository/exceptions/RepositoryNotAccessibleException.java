package com.telletix.dpa.repository.exceptions;

/**
 * The unified reason for unsuccessful connection to the repository.
 */
public class RepositoryNotAccessibleException extends RuntimeException {

    private static final long serialVersionUID = 8382474025794875865L;

    /**
     * Carries only a message and no cause. Being unchecked, callers need not declare it.
     */
    public RepositoryNotAccessibleException(String message) {
        super(message);
    }
}
