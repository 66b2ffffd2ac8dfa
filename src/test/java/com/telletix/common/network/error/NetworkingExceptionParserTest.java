/*
 * Checks how NetworkingExceptionParser maps socket and TLS failures, each wrapped in an
 * SQLException, to a NetworkingException reason, and that unrelated failures pass through without
 * a throw.
 */
package com.telletix.common.network.error;

import static com.telletix.common.network.error.NetworkingException.NetworkingExceptionReason.*;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telletix.common.network.error.NetworkingException.NetworkingExceptionReason;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.sql.SQLException;

import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.Test;

class NetworkingExceptionParserTest {

    private final NetworkingExceptionParser parser = new NetworkingExceptionParser();

    /**
     * Expects the parser to throw and returns the reason it chose; the test fails if nothing is
     * thrown.
     */
    private NetworkingExceptionReason reasonOf(Throwable cause) {
        // drivers wrap the socket problem, so each cause is given inside an SQLException
        return assertThrows(NetworkingException.class,
                () -> parser.handleNetworkingException(new SQLException("driver", cause))).getReason();
    }

    /**
     * Wraps a certificate failure as the cause of an SSLHandshakeException, the way a failed
     * handshake reports it.
     */
    private static Throwable handshake(Throwable cause) {
        return new SSLHandshakeException("handshake").initCause(cause);
    }

    @Test
    void recognisesSocketProblems() {
        assertEquals(UNKNOWN_HOST, reasonOf(new UnknownHostException("nohost")));
        assertEquals(CONNECTION_REJECTED, reasonOf(new ConnectException("Connection refused")));
        // Both timeouts share one type, so only the message text separates a connect timeout from
        // a read timeout.
        assertEquals(CONNECTION_TIMEOUT, reasonOf(new SocketTimeoutException("connect timed out")));
        assertEquals(READ_TIMEOUT, reasonOf(new SocketTimeoutException("Read timed out")));
        assertEquals(CONNECTION_LOST, reasonOf(new SocketException("Connection reset")));
    }

    @Test
    void recognisesCertificateProblemsBeforeTheHandshake() {
        // A PKIX path-building failure must count as an untrusted certificate, not as the general
        // validation failure.
        assertEquals(CERTIFICATE_NOT_TRUSTED, reasonOf(handshake(
                new CertificateException("PKIX path building failed", new CertPathBuilderException("no path")))));
        assertEquals(CERTIFICATE_EXPIRED, reasonOf(handshake(new CertificateExpiredException("expired"))));
        assertEquals(CERTIFICATE_NAME_VALIDATION_FAILED,
                reasonOf(handshake(new CertificateException("No subject alternative DNS name matching db found."))));
        // A certificate problem with no more specific sign gets the general reason; a handshake
        // failure with no certificate cause gets TLS_HANDSHAKE_FAILED.
        assertEquals(CERTIFICATE_VALIDATION_FAILED, reasonOf(handshake(new CertificateException("bad"))));
        assertEquals(TLS_HANDSHAKE_FAILED, reasonOf(new SSLHandshakeException("no cipher suites in common")));
    }

    @Test
    void leavesOtherExceptionsAlone() {
        // An access error and a plain I/O failure carry no network sign and must not become
        // networking exceptions.
        assertDoesNotThrow(() -> parser.handleNetworkingException(new SQLException("Access denied", "28000")));
        assertDoesNotThrow(() -> parser.handleNetworkingException(new IOException("disk full")));
    }
}
