/*
 * Unchecked exception that carries one of a fixed set of networking failure kinds along with the
 * usual message and cause, so callers can branch on getReason instead of parsing message text.
 */
package com.telletix.common.network.error;

/** A networking problem recognised in the cause chain of an exception. */
public class NetworkingException extends RuntimeException {

    /**
     * The parser picks certificate kinds before socket kinds, and uses TLS_HANDSHAKE_FAILED only
     * when nothing more specific matched.
     */
    public enum NetworkingExceptionReason {
        UNKNOWN_HOST,
        CONNECTION_REJECTED,
        CONNECTION_TIMEOUT,
        READ_TIMEOUT,
        CONNECTION_LOST,
        TLS_HANDSHAKE_FAILED,
        CERTIFICATE_NOT_TRUSTED,
        CERTIFICATE_EXPIRED,
        CERTIFICATE_NAME_VALIDATION_FAILED,
        CERTIFICATE_VALIDATION_FAILED,
        CERTIFICATE_REVOKED
    }

    private final NetworkingExceptionReason reason;

    public NetworkingException(final NetworkingExceptionReason reason, final String message, final Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }

    public NetworkingExceptionReason getReason() {
        return reason;
    }
}
