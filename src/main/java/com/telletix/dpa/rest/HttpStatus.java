/*
 * Fixed set of six statuses, each mapped to its numeric HTTP code through getCode; for example,
 * CONFLICT gives 409.
 */
package com.telletix.dpa.rest;

/** HTTP statuses the application answers with. */
public enum HttpStatus {
    OK(200),
    BAD_REQUEST(400),
    NOT_FOUND(404),
    CONFLICT(409),
    INTERNAL_SERVER_ERROR(500),
    SERVICE_UNAVAILABLE(503);

    private final int code;

    HttpStatus(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
