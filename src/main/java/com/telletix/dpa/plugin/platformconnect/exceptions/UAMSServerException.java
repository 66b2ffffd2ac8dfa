/*
 * Unchecked exception for an error answer from a UAMS or Cloud Connect endpoint. It keeps the
 * status and body for callers and also puts both in the message.
 */
package com.telletix.dpa.plugin.platformconnect.exceptions;

import org.springframework.http.HttpStatus;

/**
 * An error answer of a UAMS or Cloud Connect endpoint.
 */
public class UAMSServerException extends RuntimeException {
    private static final long serialVersionUID = -3570370745318126352L;

    /**
     * This is Spring's HttpStatus, not the application's own com.telletix.dpa.rest.HttpStatus
     * enum.
     */
    private final HttpStatus status;
    private final String body;

    public UAMSServerException(HttpStatus status, String body) {
        super("Server responded with " + status + ": " + body);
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
