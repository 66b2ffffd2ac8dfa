/*
 * Wraps a java.security.KeyStore that is backed by one file. initialize must run first, because
 * every other method uses the store, file and password it sets. initialize creates and saves an
 * empty store when the file is missing, then loads the file. createAutoGeneratedCertificate
 * generates a key pair and a self-signed certificate with CA basic constraints and SAN entries,
 * adds them under an alias, and writes the whole store back to the file. deleteAlias changes only
 * the in-memory store. Failures are wrapped in this package's KeyStoreException, not
 * java.security.KeyStoreException.
 */
package com.zaltadex.ignite.keys.keystore;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.security.auth.DestroyFailedException;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class KeyStoreHandlerImpl implements KeyStoreHandler {

    private static final Log log = LogFactory.getLog(KeyStoreHandlerImpl.class);
    private KeyStore keyStore;
    private File keyStoreFile;
    private KeyStore.PasswordProtection keyStorePasswordProtection;
    /**
     * Becomes true only after the file has loaded successfully.
     */
    private boolean keyStoreExists;
    /**
     * One day in milliseconds, which is 86,400,000.
     */
    public static final Long MILLIS_IN_DAY = TimeUnit.DAYS.toMillis(1);

    @Override
    public void initialize(final String keyStoreType, final File keyStoreFile, final String keyStorePassword)
            throws KeyStoreException {
        try {
            this.keyStore = KeyStore.getInstance(keyStoreType);
            this.keyStoreFile = keyStoreFile;
            // Each toCharArray call makes a fresh array. This one belongs to the
            // PasswordProtection and is cleared by destroy.
            this.keyStorePasswordProtection = new KeyStore.PasswordProtection(keyStorePassword.toCharArray());

            // Loading with a null stream creates an empty store, which is then saved so the load
            // below has a file to read. A failure here is swallowed and only sets keyStoreExists
            // to false, leaving the outcome to the load that follows.
            if (!this.keyStoreFile.exists()) {
                try(FileOutputStream fileOutputStream = new FileOutputStream(keyStoreFile.getAbsolutePath())) {

                    keyStore.load(null, keyStorePassword.toCharArray());
                    keyStore.store(fileOutputStream, keyStorePassword.toCharArray());
                } catch (final Exception e) {
                    this.keyStoreExists = false;
                }
            }

            try (final InputStream keyStoreStream = new FileInputStream(keyStoreFile)) {

                // Loading replaces any in-memory contents. A missing file only leaves
                // keyStoreExists false. Any other load error, such as a wrong password or bad
                // format, reaches the outer catch and is rethrown.
                keyStore.load(keyStoreStream, keyStorePasswordProtection.getPassword());
                this.keyStoreExists = true;
            } catch (final FileNotFoundException fnfe) {
                this.keyStoreExists = false;
            }
        } catch (final Exception ex) {
            // Puts the cause's text in the message as well as attaching it as the cause.
            throw new KeyStoreException("Error loading keystore ["
                    + keyStoreFile.getAbsolutePath() + "]: " + ex, ex);
        }
    }

    @Override
    public void destroy() {
        // Clears the store password. After this, createAutoGeneratedCertificate cannot save the
        // store, because reading a destroyed PasswordProtection throws, so call destroy only when
        // finished.
        if (this.keyStorePasswordProtection != null) {
            try {
                this.keyStorePasswordProtection.destroy();
            } catch (final DestroyFailedException dfe) { } // ignore
        }
    }


    @Override
    public boolean getKeyStoreExists() {
        return keyStoreExists;
    }

    /**
     * Check if the underlying KeyStore contains the given alias.
     *
     * @param alias the alias to check for
     * @return true if the alias exists in the KeyStore
     */
    @Override
    public boolean containsAlias(final String alias) throws KeyStoreException {
        try {
            return keyStore.containsAlias(alias);
        } catch (final Exception ex) {
            throw new KeyStoreException("Error reading entry [" + alias
                    + "] in keystore [" + keyStoreFile.getAbsolutePath() + "]", ex);
        }
    }

    /**
     * Check if the underlying KeyStore contains a secret key entry or a private key
     * entry.
     *
     * @return true if an entry is found in the KeyStore that is either a secret key
     * entry or a private key entry. Returns false if no such entry is found.
     */
    @Override
    public boolean hasAnyKeyEntry() throws KeyStoreException {

        try {
            // Stops at the first private or secret key entry. Trusted certificate entries are
            // ignored, and an empty store returns false.
            final Enumeration<String> aliases = keyStore.aliases();

            while (aliases.hasMoreElements()) {
                final String alias = aliases.nextElement();

                if (isPrivateKeyEntry(alias)
                        || isSecretKeyEntry(alias)) {
                    return true;
                }
            }

            return false;

        } catch (final Exception ex) {
            throw new KeyStoreException(
                    "Error searching for any key entry in keystore ["
                            + keyStoreFile.getAbsolutePath() + "]", ex);
        }
    }

    /**
     * Retrieve all KeyStore certificates entries for entries that are Private Key
     * entries.
     *
     * @return map of the certificates, where the key is the alias
     */
    @Override
    public Map<String, Certificate> getAllKeyPairCertificates()
            throws KeyStoreException {
        // Collects only private key entries that have a certificate, keyed by alias.
        // getCertificate gives the first certificate of the entry's chain. The result is an
        // unordered HashMap, and it is empty when nothing matches.
        final Map<String, Certificate> certificates = new HashMap<>();

        try {
            final Enumeration<String> keystoreAliases = keyStore.aliases();

            while (keystoreAliases.hasMoreElements()) {
                final String alias = keystoreAliases.nextElement();

                if (isPrivateKeyEntry(alias)) {
                    final Certificate certificate = keyStore.getCertificate(alias);
                    if(certificate != null) {
                        certificates.put(alias, keyStore.getCertificate(alias));
                    }
                }
            }

            return certificates;

        } catch (final Exception ex) {
            throw new KeyStoreException("Error getting certificates from keystore ["
                    + keyStoreFile.getAbsolutePath() + "]", ex);
        }
    }

    @Override
    public KeyStore.PrivateKeyEntry getPrivateKeyEntry(final String alias, final String password)
            throws KeyStoreException {
        // Stays null until conversion succeeds, so the finally block only destroys a password that
        // was actually created.
        KeyStore.PasswordProtection passProt = null;

        try {
            // Returns null both for an unknown alias and for an alias of another entry type,
            // because entryInstanceOf is false in either case.
            if (!isPrivateKeyEntry(alias)) {
                return null;
            }

            // Uses the entry's own password, not the store password. A null password throws here
            // and is rethrown wrapped.
            passProt = new KeyStore.PasswordProtection(password.toCharArray());
            final KeyStore.Entry keyEntry = keyStore.getEntry(alias, passProt);
            return (KeyStore.PrivateKeyEntry) keyEntry;

        } catch (final Exception ex) {
            throw new KeyStoreException("Error reading entry ["
                    + alias + "] in keystore ["
                    + keyStoreFile.getAbsolutePath() + "]", ex);
        } finally {
            if (passProt != null) {
                try {
                    passProt.destroy();
                } catch (final DestroyFailedException dfe) { } // ignore
            }
        }
    }

    @Override
    public void createAutoGeneratedCertificate(final CertificateCreationArguments args)
            throws KeyStoreException {

        log.info("Creating certificate with the following parameters: " + args);

        final KeyPairGenerator keyPairGenerator;
        try {
            // The algorithm name comes straight from args, for example "RSA". An unknown name is
            // reported as a KeyStoreException.
            keyPairGenerator = KeyPairGenerator.getInstance(args.getKeyAlgorithm());
        } catch (final NoSuchAlgorithmException e) {
            throw new KeyStoreException("Key pair generation algorithm: " + args.getKeyAlgorithm()
                    + " was not found.", e);
        }
        // Unboxes keySize, so args must carry a non-null value.
        keyPairGenerator.initialize(args.getKeySize());

        final KeyPair keyPair = keyPairGenerator.generateKeyPair();

        // The same parsed name is used as both issuer and subject below, which makes the
        // certificate self-signed.
        final X500Name dnName = new X500Name(args.getDistinguishedName());

        // The serial number is the creation time in milliseconds.
        final BigInteger certSerialNumber = BigInteger.valueOf(System.currentTimeMillis());

        final ContentSigner contentSigner;
        try {
            contentSigner = new JcaContentSignerBuilder(args.getSignatureAlgorithm()).build(keyPair.getPrivate());
        } catch (final OperatorCreationException e) {
            throw new KeyStoreException("Error initializing content signer with the generated keypair.", e);
        }

        // The Integer days value is multiplied by the Long constant as a long, so large values do
        // not overflow int. For example, start 0 and 365 days gives an end of 31,536,000,000 ms.
        final JcaX509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(
                dnName,
                certSerialNumber,
                new Date(args.getStartMillis()),
                new Date(args.getStartMillis() + (args.getValidityDays() * MILLIS_IN_DAY)),
                dnName,
                keyPair.getPublic()
        );

        try {
            // The well-known basicConstraints OID, marked critical, with cA set to true.
            certBuilder.addExtension(
                    new ASN1ObjectIdentifier("2.5.29.19"),
                    true,
                    new BasicConstraints(true));
            // The SAN extension is non-critical. IP addresses come first, then hostnames. Both
            // lists must be non-null, and empty lists produce an empty sequence.
            certBuilder.addExtension(
                    Extension.subjectAlternativeName,
                    false,
                    new DERSequence(
                            Stream.concat(
                                    args.getSanIps().stream().map(ip -> new  GeneralName(GeneralName.iPAddress, ip)),
                                    args.getSanHostnames().stream().map(hostname -> new GeneralName(GeneralName.dNSName, hostname))
                                 ).toArray(ASN1Encodable[]::new)
                            ));
        } catch (final CertIOException e) {
            throw new KeyStoreException("Certificate IO exception while adding certificate extensions.", e);
        }

        final Certificate certificate;
        try {
            // build signs the certificate with the generated private key, and the converter turns
            // the result into a JCA Certificate for the key store.
            certificate = new JcaX509CertificateConverter().getCertificate(certBuilder.build(contentSigner));
        } catch (final CertificateException e) {
            throw new KeyStoreException("Error generating the certificate. SAN IPs: "
                    + args.getSanIps() + ". SAN hostnames: "
                    + args.getSanHostnames() + ".", e);
        }

        try {
            // Replaces any existing entry with the same alias. The private key is protected by
            // args' key password, with a one-certificate chain.
            keyStore.setKeyEntry(
                    args.getAlias(),
                    keyPair.getPrivate(),
                    args.getKeyPassword(),
                    new Certificate[] { certificate }
            );
        } catch (final java.security.KeyStoreException e) {
            throw new KeyStoreException("Error creating the new entry " + args.getAlias()
                    + " in the keystore.", e);
        }

        // Overwrites the whole file with the current in-memory store, which also saves any earlier
        // deleteAlias changes.
        try(final FileOutputStream fos = new FileOutputStream(keyStoreFile)) {
            keyStore.store(fos, this.keyStorePasswordProtection.getPassword());
        } catch (final Exception e) {
            throw new KeyStoreException("Error storing the modified keystore.", e);
        }
    }

    @Override
    public void deleteAlias(final String alias) throws KeyStoreException {
        try {
            // Removes the entry only in memory. The file keeps it until the store is next written,
            // which only createAutoGeneratedCertificate does.
            keyStore.deleteEntry(alias);
        } catch (final Exception e) {
            throw new KeyStoreException("Failed to delete entry: " + alias + " in keystore.", e);
        }
    }

    /**
     * Returns false for an alias that is not present. Key store errors are rethrown with the alias
     * and file path.
     */
    private boolean isPrivateKeyEntry(final String alias)
            throws KeyStoreException {
        try {
            return keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class);
        } catch (final Exception ex) {
            throw new KeyStoreException("Error reading entry ["
                    + alias + "] in keystore ["
                    + keyStoreFile.getAbsolutePath() + "]", ex);
        }
    }

    private boolean isSecretKeyEntry(final String alias)
            throws KeyStoreException {
        try {
            return keyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class);
        } catch (final Exception ex) {
            throw new KeyStoreException("Error reading entry ["
                    + alias + "] in keystore ["
                    + keyStoreFile.getAbsolutePath() + "]", ex);
        }
    }
}
