/*
 * Converts X.509 certificates between PEM text and objects, and puts a chain in order by matching
 * each certificate's issuer name to another certificate's subject name.
 */
package com.telletix.dpa.connection.ssl.utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

/** PEM conversion and ordering of X.509 certificates. */
public final class CertificateUtils {

    private static final String BEGIN = "-----BEGIN CERTIFICATE-----";
    private static final String END = "-----END CERTIFICATE-----";

    private CertificateUtils() {}

    public static X509Certificate certificateFromPem(String pem) throws CertificateException {
        // Surrounding whitespace is trimmed before parsing; the factory reads only the first
        // certificate in the text.
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.trim().getBytes(StandardCharsets.US_ASCII)));
    }

    public static String certificateToPem(X509Certificate certificate) throws CertificateEncodingException {
        return BEGIN + "\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                + "\n" + END + "\n";
    }

    /**
     * Orders a chain so that each certificate is followed by the one it issued: the root (or the topmost one
     * present) first, the leaf last.
     */
    public static List<X509Certificate> sortCertificatesFromRootToLeaf(X509Certificate[] certificates) {
        final List<X509Certificate> remaining = new ArrayList<>(Arrays.asList(certificates));
        final List<X509Certificate> sorted = new ArrayList<>();
        // the top is the certificate whose issuer is not among the others
        Optional<X509Certificate> next = remaining.stream()
                .filter(c -> remaining.stream().noneMatch(o -> o != c
                        && o.getSubjectX500Principal().equals(c.getIssuerX500Principal())))
                .findFirst();
        // When every certificate's issuer is among the others, as in a cycle of names, the first
        // one given becomes the start; a self-signed root still counts as the top because the
        // filter skips comparing a certificate with itself.
        if (next.isEmpty() && !remaining.isEmpty()) {
            next = Optional.of(remaining.get(0));
        }
        while (next.isPresent()) {
            final X509Certificate current = next.get();
            remaining.remove(current);
            sorted.add(current);
            // Walks down one certificate at a time, taking a certificate whose issuer is the
            // current subject, and only the first one found when several match; given [leaf, root,
            // intermediate], the order becomes root, intermediate, leaf.
            next = remaining.stream()
                    .filter(c -> c.getIssuerX500Principal().equals(current.getSubjectX500Principal()))
                    .findFirst();
        }
        // Certificates that cannot be reached from the top are appended in their given order, so
        // none is dropped.
        sorted.addAll(remaining);
        return sorted;
    }
}
