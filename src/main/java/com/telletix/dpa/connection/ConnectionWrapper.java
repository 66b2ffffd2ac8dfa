/*
 * Puts an object behind a JDK dynamic proxy so that each interface call runs with its own TLS
 * trust setup, and so that an untrusted server is reported with the chain it presented. The
 * Builder collects trust managers and certificates, and wrap merges them once into an
 * X509ExtendedTrustManager held by the handler. Each invoke wraps that manager in a fresh
 * capturing manager and publishes a socket factory and the capturing manager in thread locals for
 * the target call. It then translates any failure and clears the thread locals on exit.
 */
package com.telletix.dpa.connection;

import com.telletix.common.network.error.NetworkingException;
import com.telletix.dpa.connection.exceptions.NetworkingExceptionTranslator;
import com.telletix.dpa.connection.ssl.CertificateCapturingTrustManager;
import com.telletix.dpa.connection.ssl.ThreadLocalCertificateCapturingTrustManager;
import com.telletix.dpa.connection.ssl.ThreadLocalDelegatedSslSocketFactory;
import com.telletix.dpa.connection.ssl.TrustManagerUtils;
import com.telletix.dpa.connection.ssl.exceptions.CertificateNotTrustedException;
import com.telletix.dpa.connection.ssl.utils.CertificateUtils;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConnectionWrapper<T> implements InvocationHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionWrapper.class);

    private final T implementation;
    private final X509ExtendedTrustManager trustManager;

    private ConnectionWrapper(T implementation, X509ExtendedTrustManager trustManager) {
        this.implementation = implementation;
        this.trustManager = trustManager;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // A new capturing manager per call ties the recorded chain to this call alone; a shared
        // one could be overwritten by a concurrent handshake before the chain is read below.
        final CertificateCapturingTrustManager certificateCapturingTrustManager = new CertificateCapturingTrustManager(
                trustManager);
        LOGGER.debug("ConnectionWrapper invoke Method {} args {}", method, args);
        final SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { certificateCapturingTrustManager }, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            LOGGER.error("Error creating SSL context.");
            throw new IllegalStateException(e);
        }


        try {
            // the wrapped call picks up the socket factory and trust manager from thread locals
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            // Thread-scoped values are visible only if the target does its TLS work on this same
            // thread.
            ThreadLocalDelegatedSslSocketFactory.setSslSocketFactoryThreadLocal(sslSocketFactory);
            ThreadLocalCertificateCapturingTrustManager.setTrustManagerThreadLocal(certificateCapturingTrustManager);
            try{
                return method.invoke(implementation, args);
            } catch (InvocationTargetException ex) {
                // Reflection wraps whatever the target throws, so the cause is rethrown instead. A
                // cause that is an Error is not an Exception, so it skips the catch below and
                // propagates unchanged, though finally still runs.
                throw ex.getCause();
            }

        } catch (Exception ex) {

            // A present result means the parser recognised ex. In the else branch, orElseThrow
            // yields that translated exception to be thrown; otherwise its supplier throws ex
            // itself. So a translated failure replaces the original, which survives only in the
            // log.
            Optional<NetworkingException> netEx = NetworkingExceptionTranslator.NETWORKING_EXCEPTION_TRANSLATOR.translate(ex);
            LOGGER.error("ConnectionWrapper invoke Exception trace  {} exception {} ", ex.getStackTrace(), ex);


            // The chain is empty when the failure came before any server check reached the
            // capturing manager.
            if (netEx.isPresent() && netEx.get().getReason() == NetworkingException.NetworkingExceptionReason.CERTIFICATE_NOT_TRUSTED) {
                LOGGER.error("Validation of server failed. Certificate of the server is not trusted.");
                LOGGER.error("Original exception:", ex);
                List<X509Certificate> serverCerts = certificateCapturingTrustManager.getChain();
                throw new CertificateNotTrustedException("Certificate of the server is not trusted.", serverCerts);
            } else {
                // we don't handle it, so we just re-throw it
                throw netEx.orElseThrow(() -> ex);
            }
        } finally {
            // Clearing in finally stops a reused thread from carrying this call's factory and
            // manager into a later, unrelated call.
            ThreadLocalDelegatedSslSocketFactory.clearSslSocketFactoryThreadLocal();
            ThreadLocalCertificateCapturingTrustManager.clearTrustManagerThreadLocal();
        }
    }

    /**
     * The global manager is read once here, so a later setGlobalTrustManager does not reach
     * builders already created.
     */
    public static Builder withGlobalTrustManager() {
        return new Builder()
                .withTrustManager(TrustManagerUtils.getGlobalTrustManager());
    }

    public static final class Builder {

        private final List<TrustManager> trustManagers = new ArrayList<>();
        private final List<X509Certificate> certificates = new ArrayList<>();

        private Builder() {}

        public Builder withTrustManager(@Nullable TrustManager... trustManagers) {
            if (trustManagers != null) {
                Arrays.stream(trustManagers)
                        .filter(Objects::nonNull)
                        .forEach(this.trustManagers::add);
            }
            return this;
        }

        public Builder withCertificate(@Nullable X509Certificate... certificates) {
            if (certificates != null) {
                Arrays.stream(certificates)
                        .filter(Objects::nonNull)
                        .forEach(this.certificates::add);
            }
            return this;
        }

        /**
         * Null or blank text is ignored; a PEM parse failure propagates and leaves the certificate
         * list unchanged.
         */
        public Builder withCertificate(@Nullable String certificate) throws CertificateException, IOException {
            if (StringUtils.isNotBlank(certificate)) {
                X509Certificate x509Certificate = CertificateUtils.certificateFromPem(certificate);
                certificates.add(x509Certificate);
            }
            return this;
        }


        /**
         * Trust inputs are merged here, once, so anything added to the builder afterwards affects
         * only later wraps. Proxy rejects an interfaceClass that is not an interface with
         * IllegalArgumentException.
         */
        public <I, T extends I> I wrap(T implementation, Class<I> interfaceClass) {
            X509ExtendedTrustManager x509TrustManager = TrustManagerUtils.getCompositeX509TrustManager(trustManagers, certificates);
            ConnectionWrapper<I> connectionWrapper = new ConnectionWrapper<>(implementation, x509TrustManager);
            return (I) Proxy.newProxyInstance(
                    interfaceClass.getClassLoader(),
                    new Class<?>[] { interfaceClass },
                    connectionWrapper
            );
        }
    }
}
