/*
 * Declares an SSL service contract with start and repository-ready hooks through
 * RepositoryReadyListener. It also covers reloading global trust managers, testing a connection to
 * a host and port, and creating, backing up and importing certificates into a custom trust store.
 * Lookups return certificate maps from the Java store, the custom store, or both.
 */
package com.zaltadex.ignite.common.security.ssl;

import com.zaltadex.ignite.common.bootstrap.RepositoryReadyListener;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Map;

public interface SslService extends RepositoryReadyListener {

    void onApplicationStart() throws Exception;

    void setInitializeAfterApplicationUpgradeFinishes(boolean initializeAfterApplicationUpgradeFinishes);

    void reloadGlobalTrustManagers() throws Exception;

    void testSslConnection(String host, int port) throws IOException, NoSuchAlgorithmException;

    boolean createCustomDpaTrustStoreIfNotExists() throws Exception;

    boolean backupCustomDpaTrustStoreIfExists() throws IOException;

    void importTrustedCertificatesIntoCustomDpaTrustStore(final X509Certificate[] x509Certificates, final String host,
            final boolean saveTofile, final boolean includeMSGCAinDefaultTS) throws Exception;

    Map<String, X509Certificate> getJavaCertificates();

    Map<String, X509Certificate> getDpaKeyStoreCertificates();

    Map<String, X509Certificate> getJavaAndDpaCertificates();
}
