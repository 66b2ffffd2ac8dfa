/*
 * Supplies trust managers: a lazily created process-wide global one that defaults to the JDK's
 * own, and composites built from given trust managers plus extra certificates. A composite
 * collects the accepted issuers of each X509TrustManager and each extra certificate into a fresh
 * in-memory KeyStore. That store then initialises a default-algorithm TrustManagerFactory. The
 * read-write lock guards the global manager.
 */
package com.telletix.dpa.connection.ssl;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

public final class TrustManagerUtils {

    private static volatile X509ExtendedTrustManager globalTrustManager;
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private TrustManagerUtils() {}



    public static X509ExtendedTrustManager getGlobalTrustManager() {

        // The write lock is taken on every read, so the null check and default creation happen
        // once even when threads race. The value is then re-read under the read lock, so a set
        // made in between can be returned instead.
        lock.writeLock().lock();
        try {
            if (globalTrustManager == null) {
                globalTrustManager = getDefaultJavaX509ExtendedTrustManager();
            }
        } finally {
            lock.writeLock().unlock();
        }
        lock.readLock().lock();
        try {
            return globalTrustManager;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setGlobalTrustManager(X509ExtendedTrustManager trustManager) {
        lock.writeLock().lock();
        try {
            globalTrustManager = trustManager;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static X509ExtendedTrustManager getCompositeX509TrustManager(List<TrustManager> trustManagers, List<X509Certificate> x509Certificates) {
        boolean hasTrustManager = trustManagers != null && !trustManagers.isEmpty();
        boolean hasCertificates = x509Certificates != null && !x509Certificates.isEmpty();
        // Exactly one X509ExtendedTrustManager with no extra certificates is returned as is,
        // keeping its own checking logic.
        if (hasTrustManager && !hasCertificates && trustManagers.size() == 1 && trustManagers.get(0) instanceof X509ExtendedTrustManager) {
            return (X509ExtendedTrustManager) trustManagers.get(0);
        }

        List<X509Certificate> certificates = new ArrayList<>();
        if (hasTrustManager) {
            for (TrustManager trustManager : trustManagers) {
                // Only the issuers a manager accepts are copied, so no other checking logic of the
                // given managers reaches the composite; non-X509 managers contribute nothing.
                if (trustManager instanceof X509TrustManager) {
                    X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                    certificates.addAll(Arrays.asList(x509TrustManager.getAcceptedIssuers()));
                }
            }
        }
        if (hasCertificates) {
            certificates.addAll(x509Certificates);
        }

        KeyStore keyStore = createKeyStore(certificates);

        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);

            return Arrays.stream(factory.getTrustManagers())
                    .filter(X509ExtendedTrustManager.class::isInstance)
                    .map(X509ExtendedTrustManager.class::cast)
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("X509ExtendedTrustManager expected"));
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }


    private static TrustManager[] getDefaultJavaTrustManagers() {

        try {
            TrustManagerFactory factoryJava =  TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JDK default trust store.
            factoryJava.init((KeyStore) null);
            return factoryJava.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    private static X509ExtendedTrustManager getDefaultJavaX509ExtendedTrustManager() {
        return Arrays.stream(getDefaultJavaTrustManagers())
                .filter(X509ExtendedTrustManager.class::isInstance)
                .map(X509ExtendedTrustManager.class::cast)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("X509ExtendedTrustManager expected"));
    }



    private static KeyStore createKeyStore(List<X509Certificate> x509Certificates) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream initialises an empty store; entries cannot be set before
            // load.
            keyStore.load(null, null);
            int i = 0;
            for (X509Certificate x509Certificate : x509Certificates) {
                // Aliases are list positions: two managers accepting 3 and 2 issuers plus 1 extra
                // certificate give entries 0 to 5, and duplicate certificates get separate
                // aliases.
                keyStore.setCertificateEntry(String.valueOf(i++), x509Certificate);
            }
            return keyStore;
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }
}
