/*
 * Decorates an X509ExtendedTrustManager so that each server-side check records the presented chain
 * before delegating, while client checks and accepted issuers pass straight through. The recorded
 * chain is read back through getChain, which lets a caller report which certificates a failed
 * handshake offered.
 */
package com.telletix.dpa.connection.ssl;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

import org.jetbrains.annotations.NotNull;

public class CertificateCapturingTrustManager extends X509ExtendedTrustManager {
    private final X509ExtendedTrustManager x509TrustManager;

    /**
     * Holds the last chain seen by any checkServerTrusted overload; it is null until one runs and
     * is overwritten by each later server check on this instance.
     */
    private X509Certificate[] chain;

    public CertificateCapturingTrustManager(X509ExtendedTrustManager x509TrustManager) {
        this.x509TrustManager = x509TrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType, Socket socket) throws CertificateException {
        x509TrustManager.checkClientTrusted(x509Certificates, authType, socket);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType, Socket socket) throws CertificateException {
        // Recording before delegating keeps the chain available even when the delegate throws
        // CertificateException.
        chain = x509Certificates;
        x509TrustManager.checkServerTrusted(x509Certificates, authType, socket);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType, SSLEngine sslEngine) throws CertificateException {
        x509TrustManager.checkClientTrusted(x509Certificates, authType, sslEngine);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType, SSLEngine sslEngine) throws CertificateException {
        chain = x509Certificates;
        x509TrustManager.checkServerTrusted(x509Certificates, authType, sslEngine);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        x509TrustManager.checkClientTrusted(x509Certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        chain = x509Certificates;
        x509TrustManager.checkServerTrusted(x509Certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return x509TrustManager.getAcceptedIssuers();
    }

    @NotNull
    public List<X509Certificate> getChain() {
        // Arrays.asList gives a fixed-size view backed by the recorded array, not a copy; with no
        // server check yet, the result is an empty list and never null.
        return chain != null ? Arrays.asList(chain) : Collections.emptyList();
    }
}
