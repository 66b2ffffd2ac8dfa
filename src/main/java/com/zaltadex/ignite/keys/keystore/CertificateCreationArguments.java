/*
 * Carries the settings for creating a self-signed key pair certificate: alias, key algorithm and
 * size, signature algorithm, subject name, key password, validity window and subject alternative
 * names. Callers fill a Builder and call build. KeyStoreHandlerImpl.createAutoGeneratedCertificate
 * then reads the values through the getters. Neither the builder nor the constructor validates
 * anything, so any unset field stays null. For certificate creation, keySize, validityDays,
 * startMillis and both SAN lists must be non-null, because they are unboxed or streamed there.
 * Setters on the built object let a caller change values after build.
 */
package com.zaltadex.ignite.keys.keystore;

import java.util.List;

public class CertificateCreationArguments {

    private String alias;
    private String keyAlg;
    private Integer keySize;
    private String signatureAlgorithm;
    private String distinguishedName;
    /**
     * Keeps the caller's array itself rather than a copy, so clearing that array afterwards also
     * clears this value.
     */
    private char[] keyPassword;
    private Integer validityDays;
    /**
     * Is epoch milliseconds, used as the certificate's not-before time.
     */
    private Long startMillis;
    /**
     * Both SAN lists are stored by reference. Hostnames become DNS names and IPs become IP address
     * entries in the certificate.
     */
    private List<String> sanHostnames;
    private List<String> sanIps;

    /**
     * Is private, so instances come only from Builder.build.
     */
    private CertificateCreationArguments(final String alias,
                                         final String keyAlg,
                                         final Integer keySize,
                                         final String signatureAlgorithm,
                                         final String distinguishedName,
                                         final char[] keyPassword,
                                         final Integer validityDays,
                                         final Long startMillis,
                                         final List<String> sanHostnames,
                                         final List<String> sanIps) {
        this.alias = alias;
        this.keyAlg = keyAlg;
        this.keySize = keySize;
        this.signatureAlgorithm = signatureAlgorithm;
        this.distinguishedName = distinguishedName;
        this.keyPassword = keyPassword;
        this.validityDays = validityDays;
        this.startMillis = startMillis;
        this.sanHostnames = sanHostnames;
        this.sanIps = sanIps;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }

    /**
     * The getter is named getKeyAlgorithm, but the matching setter on this class is setKeyAlg.
     */
    public String getKeyAlgorithm() {
        return keyAlg;
    }

    public void setKeyAlg(final String keyAlg) {
        this.keyAlg = keyAlg;
    }

    public Integer getKeySize() {
        return keySize;
    }

    public void setKeySize(final Integer keySize) {
        this.keySize = keySize;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(final String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public void setDistinguishedName(final String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public char[] getKeyPassword() {
        return keyPassword;
    }

    public void setKeyPassword(final char[] keyPassword) {
        this.keyPassword = keyPassword;
    }

    public Integer getValidityDays() {
        return validityDays;
    }

    public void setValidityDays(final Integer validityDays) {
        this.validityDays = validityDays;
    }

    public Long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(final Long startMillis) {
        this.startMillis = startMillis;
    }

    public List<String> getSanHostnames() {
        return sanHostnames;
    }

    public void setSanHostnames(List<String> sanHostnames) {
        this.sanHostnames = sanHostnames;
    }

    public List<String> getSanIps() {
        return sanIps;
    }

    public void setSanIps(List<String> sanIps) {
        this.sanIps = sanIps;
    }

    /**
     * Leaves out keyPassword, so the string logged by createAutoGeneratedCertificate does not
     * contain it.
     */
    @Override
    public String toString() {
        return "CertificateCreationArguments{" +
                "alias='" + alias + '\'' +
                ", keyAlg='" + keyAlg + '\'' +
                ", keySize=" + keySize +
                ", signatureAlgorithm='" + signatureAlgorithm + '\'' +
                ", distinguishedName='" + distinguishedName + '\'' +
                ", validityDays=" + validityDays +
                ", startMillis=" + startMillis +
                ", sanHostnames=" + sanHostnames +
                ", sanIps=" + sanIps +
                '}';
    }

    /**
     * Its field names differ from the built object's: validityStartMillis becomes startMillis and
     * keyAlgorithm becomes keyAlg.
     */
    public static class Builder {
        private String alias;
        private String keyAlgorithm;
        private Integer keySize;
        private String signatureAlgorithm;
        private String distinguishedName;
        private char[] keyPassword;
        private Integer validityDays;
        private Long validityStartMillis;
        private List<String> sanHostnames;
        private List<String> sanIps;

        public Builder setAlias(final String alias) {
            this.alias = alias;
            return this;
        }

        public Builder setKeyAlgorithm(final String keyAlgorithm) {
            this.keyAlgorithm = keyAlgorithm;
            return this;
        }

        public Builder setKeySize(final Integer keySize) {
            this.keySize = keySize;
            return this;
        }

        public Builder setSignatureAlgorithm(final String signatureAlgorithm) {
            this.signatureAlgorithm = signatureAlgorithm;
            return this;
        }

        public Builder setDistinguishedName(final String distinguishedName) {
            this.distinguishedName = distinguishedName;
            return this;
        }

        public Builder setKeyPassword(final char[] keyPassword) {
            this.keyPassword = keyPassword;
            return this;
        }

        /**
         * Takes a number of days, not a date. The end time is computed as start plus days times
         * milliseconds per day.
         */
        public Builder setValidity(final Integer validityDays) {
            this.validityDays = validityDays;
            return this;
        }

        /**
         * Expects epoch milliseconds, for example System.currentTimeMillis(), and becomes the
         * certificate's start time.
         */
        public Builder setValidityStartMillis(final Long validityStartMillis) {
            this.validityStartMillis = validityStartMillis;
            return this;
        }

        public Builder setSanHostnames(List<String> sanHostnames) {
            this.sanHostnames = sanHostnames;
            return this;
        }

        public Builder setSanIps(List<String> sanIps) {
            this.sanIps = sanIps;
            return this;
        }


        /**
         * Passes references, so objects built from the same builder share its password array and
         * SAN lists.
         */
        public CertificateCreationArguments build() {
            return new CertificateCreationArguments(
                    this.alias,
                    this.keyAlgorithm,
                    this.keySize,
                    this.signatureAlgorithm,
                    this.distinguishedName,
                    this.keyPassword,
                    this.validityDays,
                    this.validityStartMillis,
                    this.sanHostnames,
                    this.sanIps
            );
        }
    }
}
