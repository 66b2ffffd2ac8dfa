/*
 * A trust manager that forwards every check to the CertificateCapturingTrustManager held in a
 * static thread local at the moment the instance is constructed. ConnectionWrapper sets that
 * thread local before its wrapped call and clears it afterwards. An instance created on that
 * thread in between therefore binds to that call's capturing manager.
 */
package com.telletix.dpa.connection.ssl;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

public class ThreadLocalCertificateCapturingTrustManager extends X509ExtendedTrustManager {
    /**
     * The delegate is fetched once, at construction, so the instance must be created on a thread
     * whose thread local is set; if it is empty the field is null and each check throws
     * NullPointerException. Later changes to the thread local do not affect existing instances.
     */
    private final CertificateCapturingTrustManager certificateCapturingTrustManager  = TRUST_MANAGER_THREAD_LOCAL.get();
    /**
     * Static initialisation runs before any instance exists, so this field is ready even though it
     * is declared after the instance field that reads it.
     */
    private static final ThreadLocal<CertificateCapturingTrustManager> TRUST_MANAGER_THREAD_LOCAL = new ThreadLocal<>();

    public ThreadLocalCertificateCapturingTrustManager() {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType, Socket socket) throws CertificateException {
        certificateCapturingTrustManager.checkClientTrusted(x509Certificates, authType, socket);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType, Socket socket) throws CertificateException {
        certificateCapturingTrustManager.checkServerTrusted(x509Certificates, authType, socket);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType, SSLEngine sslEngine) throws CertificateException {
        certificateCapturingTrustManager.checkClientTrusted(x509Certificates, authType, sslEngine);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType, SSLEngine sslEngine) throws CertificateException {
        certificateCapturingTrustManager.checkServerTrusted(x509Certificates, authType, sslEngine);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        certificateCapturingTrustManager.checkClientTrusted(x509Certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        certificateCapturingTrustManager.checkServerTrusted(x509Certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return certificateCapturingTrustManager.getAcceptedIssuers();
    }

    public static void setTrustManagerThreadLocal(CertificateCapturingTrustManager certificateCapturingTrustManager) {
         TRUST_MANAGER_THREAD_LOCAL.set(certificateCapturingTrustManager);
    }

    public static void clearTrustManagerThreadLocal() {
        TRUST_MANAGER_THREAD_LOCAL.remove();
    }
}
