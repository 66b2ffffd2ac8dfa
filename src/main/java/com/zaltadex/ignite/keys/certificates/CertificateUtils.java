package com.zaltadex.ignite.keys.certificates;

import java.security.Principal;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;

/**
 * The CertificateUtils is the utility class to perform various operations on {@link X509Certificate}
 */
public final class CertificateUtils {
    /**
     * Private constructor to avoid initialization of this utility instances.
     */
    private CertificateUtils() {
    }

    /**
     * Returns the distinguished name in subject of the certificate.
     *
     * @param certificate the {@link X509Certificate}.
     * @return the distinguished name of the certificate.
     * @throws InvalidNameException when the transformation of distinguished name fails in X509Certificate.getSubjectDN().
     */
    public static DistinguishedName getCertificateSubjectDN(final X509Certificate certificate) throws InvalidNameException {
        final Principal subjectDn = certificate.getSubjectDN();
        // Parses the string form of the subject name. A string that cannot be parsed raises
        // InvalidNameException.
        return DistinguishedName.fromName(subjectDn.getName());
    }

    /**
     * Checks whether the subject in the certificate is the same as defined in the issuer/
     * This validation of subject and issuer are performed by comparing the name of the subject or issuer name.
     *
     * @param certificate the instance of {@link X509Certificate} to be validated.
     * @return true when the certificate is self signed, false otherwise.
     */
    public static boolean isSelfSignedCertificate(final X509Certificate certificate) {
        Principal subjectPrincipal = certificate.getSubjectDN();
        String subject = subjectPrincipal.getName();
        Principal issuerPrincipal = certificate.getIssuerDN();
        String issuer = issuerPrincipal.getName();
        // Names are compared as exact strings, so a different attribute order or spacing counts as
        // a different name. The signature is not examined.
        return subject.equals(issuer);
    }

    /**
     * Checks whether the certificate validity period is valid.
     *
     * @param certificate the instance of {@link X509Certificate} to be validated.
     * @return true when the certificate validity period is valid, false otherwise.
     */
    public static boolean isValidCertificate(final X509Certificate certificate) {

        try {
            // Checks against the current time. Only an expired or not-yet-valid certificate yields
            // false; nothing else about the certificate is checked.
            certificate.checkValidity();
        } catch (final CertificateExpiredException | CertificateNotYetValidException ex) {
            return false;
        }

        return true;
    }
}
