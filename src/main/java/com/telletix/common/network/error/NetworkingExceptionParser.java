/*
 * Collects an exception's cause chain and, if a link is a recognised networking failure, throws a
 * NetworkingException naming that failure; otherwise it returns quietly. Three passes run over the
 * same chain in a fixed order: certificate failures from the innermost cause outward, then socket
 * and HTTP client failures from the outermost inward, then any SSL failure. The first match ends
 * the search. The thrown exception takes the matching cause's message but wraps the original
 * exception as its cause.
 */
package com.telletix.common.network.error;

import com.telletix.common.network.error.NetworkingException.NetworkingExceptionReason;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.http.HttpConnectTimeoutException;
import java.net.http.HttpTimeoutException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateRevokedException;
import java.security.cert.PKIXReason;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.SSLException;

/** Recognises networking problems in the cause chain of an exception. */
public class NetworkingExceptionParser {

    /**
     * @throws NetworkingException when the cause chain of {@code exception} holds a networking problem; returns
     *     otherwise
     */
    public void handleNetworkingException(final Exception exception) throws NetworkingException {
        // Outermost first; collection stops at null or at a cause already collected, so a
        // self-referencing chain still ends. A null argument gives an empty chain, and the method
        // returns without throwing.
        final List<Throwable> chain = new ArrayList<>();
        for (Throwable cause = exception; cause != null && !chain.contains(cause); cause = cause.getCause()) {
            chain.add(cause);
        }
        // the most specific cause wins: certificate problems first (the innermost one), then socket problems,
        // then the TLS handshake
        for (int i = chain.size() - 1; i >= 0; i--) {
            final Throwable cause = chain.get(i);
            final Optional<NetworkingExceptionReason> reason = certificateReason(cause);
            if (reason.isPresent()) {
                throw new NetworkingException(reason.get(), cause.getMessage(), exception);
            }
        }
        for (Throwable cause : chain) {
            final Optional<NetworkingExceptionReason> reason = socketReason(cause);
            if (reason.isPresent()) {
                throw new NetworkingException(reason.get(), cause.getMessage(), exception);
            }
        }
        // Reached only when no certificate or socket cause matched; any SSLException subtype then
        // counts as a handshake failure.
        for (Throwable cause : chain) {
            if (cause instanceof SSLException) {
                throw new NetworkingException(NetworkingExceptionReason.TLS_HANDSHAKE_FAILED, cause.getMessage(),
                        exception);
            }
        }
    }

    /**
     * Checks run from narrow to broad: the expired and revoked subclasses come before
     * CertificateException, whose branch would otherwise catch them. The two path exceptions are
     * not CertificateExceptions and need their own branches.
     */
    private Optional<NetworkingExceptionReason> certificateReason(final Throwable cause) {
        if (cause instanceof CertificateExpiredException) {
            return Optional.of(NetworkingExceptionReason.CERTIFICATE_EXPIRED);
        }
        if (cause instanceof CertificateRevokedException) {
            return Optional.of(NetworkingExceptionReason.CERTIFICATE_REVOKED);
        }
        if (cause instanceof CertPathBuilderException) {
            return Optional.of(NetworkingExceptionReason.CERTIFICATE_NOT_TRUSTED);
        }
        if (cause instanceof CertPathValidatorException) {
            final CertPathValidatorException.Reason reason = ((CertPathValidatorException) cause).getReason();
            if (reason == CertPathValidatorException.BasicReason.EXPIRED) {
                return Optional.of(NetworkingExceptionReason.CERTIFICATE_EXPIRED);
            }
            if (reason == CertPathValidatorException.BasicReason.REVOKED) {
                return Optional.of(NetworkingExceptionReason.CERTIFICATE_REVOKED);
            }
            if (reason == PKIXReason.NO_TRUST_ANCHOR) {
                return Optional.of(NetworkingExceptionReason.CERTIFICATE_NOT_TRUSTED);
            }
            // Any other validator reason, including null or an unrecognised one, ends up here.
            return Optional.of(NetworkingExceptionReason.CERTIFICATE_VALIDATION_FAILED);
        }
        if (cause instanceof CertificateException) {
            // String.valueOf turns a null message into the text null, which matches none of the
            // phrases, so the result is CERTIFICATE_VALIDATION_FAILED.
            final String message = String.valueOf(cause.getMessage());
            if (message.contains("No subject alternative") || message.contains("No name matching")
                    || message.toLowerCase().contains("hostname")) {
                return Optional.of(NetworkingExceptionReason.CERTIFICATE_NAME_VALIDATION_FAILED);
            }
            return Optional.of(NetworkingExceptionReason.CERTIFICATE_VALIDATION_FAILED);
        }
        return Optional.empty();
    }

    /**
     * Order matters: HttpConnectTimeoutException is a subclass of HttpTimeoutException, and
     * ConnectException and NoRouteToHostException are SocketExceptions, so the narrower checks
     * must come first. For example, a SocketTimeoutException with the message connect timed out
     * gives CONNECTION_TIMEOUT, while Read timed out gives READ_TIMEOUT.
     */
    private Optional<NetworkingExceptionReason> socketReason(final Throwable cause) {
        final String message = String.valueOf(cause.getMessage()).toLowerCase();
        if (cause instanceof UnknownHostException) {
            return Optional.of(NetworkingExceptionReason.UNKNOWN_HOST);
        }
        if (cause instanceof HttpConnectTimeoutException
                || (cause instanceof ConnectException && message.contains("timed out"))
                || (cause instanceof SocketTimeoutException && message.contains("connect"))) {
            return Optional.of(NetworkingExceptionReason.CONNECTION_TIMEOUT);
        }
        // A ConnectException without timed out in its message, such as a refused connection, lands
        // here.
        if (cause instanceof ConnectException || cause instanceof NoRouteToHostException) {
            return Optional.of(NetworkingExceptionReason.CONNECTION_REJECTED);
        }
        if (cause instanceof SocketTimeoutException || cause instanceof HttpTimeoutException) {
            return Optional.of(NetworkingExceptionReason.READ_TIMEOUT);
        }
        // Catch-all for the remaining socket errors, such as a reset connection.
        if (cause instanceof SocketException) {
            return Optional.of(NetworkingExceptionReason.CONNECTION_LOST);
        }
        return Optional.empty();
    }
}
