package com.telletix.dpa.connection.ssl.exceptions;

import java.security.cert.X509Certificate;
import java.util.List;

/** The server's certificate is not trusted; carries the chain the server presented. */
public class CertificateNotTrustedException extends RuntimeException {

    /**
     * Stored as given, without a copy.
     */
    private final List<X509Certificate> certificateChain;

    /**
     * Unchecked, so it can pass through callers that do not declare it.
     */
    public CertificateNotTrustedException(String message, List<X509Certificate> certificateChain) {
        super(message);
        this.certificateChain = certificateChain;
    }

    public List<X509Certificate> getCertificateChain() {
        return certificateChain;
    }
}
