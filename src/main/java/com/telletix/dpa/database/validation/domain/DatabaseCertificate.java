/*
 * Turns an X509Certificate into a fixed set of display strings: subject and issuer names,
 * hexadecimal serial, UTC validity bounds, signature algorithm, a SHA-1 fingerprint and the
 * certificate text from CertificateUtils.certificateToPem. All the work happens in the
 * constructor. It reads each optional certificate field only when that field is present and leaves
 * the field null otherwise. After construction the object is only read through its getters.
 * Encoding and digest failures leave the constructor as checked exceptions.
 */
package com.telletix.dpa.database.validation.domain;

import com.zaltadex.ignite.common.utils.StringUtils;
import com.telletix.dpa.connection.ssl.utils.CertificateUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseCertificate {

    /**
     * Prints milliseconds and an offset; since every date is converted to UTC before formatting,
     * the XXX offset always renders as Z.
     */
    private static final DateTimeFormatter ISO_OFFSET_FORMATTER =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT);

    @Nullable
    private String subject;

    @Nullable
    private String issuer;

    @Nullable
    private String serial;

    @Nullable
    private String validFrom;

    @Nullable
    private String validUntil;

    @NotNull
    private final String signatureAlgorithm;

    @NotNull
    private final String sha1Fingerprint;

    @Nullable
    private final String certificate;

    public DatabaseCertificate(final @NotNull X509Certificate certificate)
        throws CertificateEncodingException, NoSuchAlgorithmException, IOException {
        Optional.ofNullable(certificate.getSubjectDN()).ifPresent(subjectDN -> this.subject = subjectDN.getName());
        Optional.ofNullable(certificate.getIssuerDN()).ifPresent(issuerDN -> this.issuer = issuerDN.getName());
        Optional.ofNullable(certificate.getSerialNumber()).ifPresent(serialNumber -> {
            // BigInteger.toString(16) gives lowercase hex without leading zeros, e.g. serial 255
            // becomes ff.
            this.serial = serialNumber.toString(16);
        });
        Optional.ofNullable(certificate.getNotBefore()).ifPresent(dateBefore -> {
            // The Date is moved to UTC first so the text does not depend on the JVM's default time
            // zone.
            this.validFrom = ISO_OFFSET_FORMATTER.format(ZonedDateTime.ofInstant(dateBefore.toInstant(), ZoneOffset.UTC));
        });
        Optional.ofNullable(certificate.getNotAfter()).ifPresent(dateAfter -> {
            this.validUntil = ISO_OFFSET_FORMATTER.format(ZonedDateTime.ofInstant(dateAfter.toInstant(), ZoneOffset.UTC));
        });

        this.signatureAlgorithm = certificate.getSigAlgName();

        // Computed over the bytes returned by getEncoded, so it changes whenever any encoded byte
        // of the certificate changes.
        this.sha1Fingerprint = sha1Fingerprint(certificate);
        this.certificate = CertificateUtils.certificateToPem(certificate);
    }

    public @Nullable String getSubject() {
        return subject;
    }

    public @Nullable String getIssuer() {
        return issuer;
    }

    public @Nullable String getSerial() {
        return serial;
    }

    public @Nullable String getValidFrom() {
        return validFrom;
    }

    public @Nullable String getValidUntil() {
        return validUntil;
    }

    public @NotNull String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public @NotNull String getSha1Fingerprint() {
        return sha1Fingerprint;
    }

    public @Nullable String getCertificate() {
        return certificate;
    }

    /**
     * Hashes the certificate's encoded bytes with SHA-1, giving a 20-byte digest, and passes the
     * digest to StringUtils.toHexString with ':' as the separator.
     */
    private String sha1Fingerprint(X509Certificate certificate) throws NoSuchAlgorithmException, CertificateEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(certificate.getEncoded());
        return StringUtils.toHexString(md.digest(), ":");
    }
 }
