/*
 * Unchecked exception carrying the HTTP status and raw body of a failed activation, both also
 * folded into the message.
 */
package com.telletix.dpa.plugin.platformconnect.exceptions;

import org.springframework.http.HttpStatus;

/**
 * An error answer of Cloud Connect to an account activation.
 */
public class SWOAccountCreationException extends RuntimeException {
    private static final long serialVersionUID = 5244329812453512049L;

    private final HttpStatus status;
    private final String body;

    public SWOAccountCreationException(HttpStatus status, String body) {
        // The message puts the status's text and the whole body after a fixed prefix, so a long
        // error body makes a long message.
        super("Account activation failed with " + status + ": " + body);
        this.status = status;
        this.body = body;
    }

    public HttpStatus getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}
