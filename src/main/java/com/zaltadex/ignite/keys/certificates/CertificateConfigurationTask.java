package com.zaltadex.ignite.keys.certificates;

import com.zaltadex.ignite.SubjectInfo;
import com.zaltadex.ignite.config.DpaConfigurationTask;
import com.zaltadex.ignite.config.DpaConfigurationTaskException;
import com.zaltadex.ignite.keys.keystore.CertificateCreationArguments;
import com.zaltadex.ignite.keys.keystore.KeyStoreHandler;
import com.zaltadex.ignite.keys.keystore.KeyStoreHandlerImpl;
import com.zaltadex.ignite.keys.keystore.KeyStoreInfo;
import com.zaltadex.ignite.keys.keystore.KeyStoreInfoProvider;
import com.zaltadex.ignite.keys.keystore.TomcatKeyStoreInfoProvider;
import com.zaltadex.ignite.utils.naming.LocalSubjectInfoProvider;
import com.zaltadex.ignite.utils.naming.SubjectInfoProvider;
import com.zaltadex.ignite.utils.naming.ValidationUtils;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.naming.InvalidNameException;

import org.apache.catalina.Lifecycle;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * The component manages configuration for API certificates which is a part of DPA agent installation.
 * <p>
 * The CertificateConfigurationTask is responsible for reading the certificates from the keystore if it exists.
 * If exists, it checks or validates whether the certificate is self-generated and is valid. In the event if the
 * certificate is invalid, it deletes the existing alias and its key from the keystore and recreates a new certificate.
 * <p>
 * In the event if the keystore doesn't exist, it creates a new keystore and recreates the certificate in it.
 *
 * <p>
 *     Certificate configuration file contains description of the common name and subject alternate names in CN and SAN format.
 *     Example:
 *     CN=Host name,subjectAltName=IP:192.168.101.16,subjectAltName=dpa-host-1.example
 * </p>
 */
public class CertificateConfigurationTask implements DpaConfigurationTask {
    private static final Log log = LogFactory.getLog(CertificateConfigurationTask.class);

    /**
     * Replaceable through setKeyStoreHandler; run() calls destroy on it at the end of every run
     * and initializes it again at the start of the next.
     */
    private KeyStoreHandler keyStoreHandler = new KeyStoreHandlerImpl();

    /**
     * Provider for access to keystore information specified in config file.
     */
    private KeyStoreInfoProvider keyStoreInfoProvider = new TomcatKeyStoreInfoProvider();

    /**
     * Filled on first use by getKeyStoreInfo and then kept; setting another provider afterwards
     * does not change it.
     */
    private KeyStoreInfo keyStoreInfo;

    private static final String DEFAULT_KEY_ALGORITHM = "RSA";

    private static final String DEFAULT_SIGNATURE_ALGORITHM = "SHA256WithRSA";

    private static final Integer DEFAULT_KEY_SIZE = 2048;

    /**
     * Template for generated certificates. run() puts "CN=<host>," in front of it, and
     * getDistinguishedNameMatches compares a certificate's OU, O, L, ST and C against it to
     * recognise a certificate made by this task.
     */
    private static final String DEFAULT_DPA_DISTINGUISHED_NAME = "O=Example Corp.,L=Anytown,ST=Anystate,C=US";

    /**
     * Kept unless the keystore configuration names an alias.
     */
    private static final String DEFAULT_DPA_ALIAS = "tomcat";

    /**
     * Validity in days, counted from the start time that run() sets.
     */
    private static final Integer DEFAULT_VALIDITY_DAYS = 1000;

    /**
     * Last resort when no provider gives a non-blank common name.
     */
    private static final SubjectInfo DEFAULT_DPA_SUBJECT_INFO = new SubjectInfo.Builder()
            .setCommonName("Example Corp DPA Server Host").build();

    /**
     * Set only when the class loads; a name that fails to load keeps the earlier value.
     */
    private String subjectInfoProviderClass;

    /**
     * Contains the set of values required to generate certificate. The default value is populated from
     * the constant values. While the hostname is set dynamically.
     */
    private final CertificateCreationArguments.Builder certArgumentBuilder = new CertificateCreationArguments.Builder()
            .setDistinguishedName(DEFAULT_DPA_DISTINGUISHED_NAME)
            .setKeySize(DEFAULT_KEY_SIZE)
            .setKeyAlgorithm(DEFAULT_KEY_ALGORITHM)
            .setSignatureAlgorithm(DEFAULT_SIGNATURE_ALGORITHM)
            .setAlias(DEFAULT_DPA_ALIAS)
            .setValidity(DEFAULT_VALIDITY_DAYS);

    /**
     * Indicates wheteher to use local subject info provider if specified subject info provider is not available.
     */
    private boolean tryLocalSubjectInfoProvider = true;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTaskName() {
        return "DPA Certificate Configuration";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLifecycleEventType() {
        // run at the end of BEFORE_INIT
        return Lifecycle.BEFORE_INIT_EVENT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getStopConfigurationOnTaskFailure() {
        return false;
    }

    /**
     * Sets the {@link KeyStoreHandler} which provides access to basic functionalities
     * that can be performed against the keystore.
     *
     * @param keyStoreHandler the instance of {@link KeyStoreHandler}.
     */
    public void setKeyStoreHandler(final KeyStoreHandler keyStoreHandler) {
        if (keyStoreHandler == null) {
            throw new IllegalArgumentException("KeyStoreReader argument cannot be null");
        }
        this.keyStoreHandler = keyStoreHandler;
    }

    /**
     * Sets the {@link KeyStoreInfoProvider}.
     *
     * @param keyStoreInfoProvider the instance of {@link KeyStoreInfoProvider}.
     */
    public void setKeyStoreInfoProvider(final KeyStoreInfoProvider keyStoreInfoProvider) {
        if (keyStoreInfoProvider == null) {
            throw new IllegalArgumentException("KeyStoreInfoProvider argument cannot be null");
        }
        this.keyStoreInfoProvider = keyStoreInfoProvider;
    }

    /**
     * Returns the keyStoreInfo that holds data about the keystore, key password, key entry alias etc.
     * <p>
     *     The data can be collected from the tomcat configuration, which may be enabled through a different class.
     *</p>
     * <p>
     *     The class includes information like location of the keystore file, key entry alias and its
     *     passwords etc.
     *</p>
     * @return the instance of KeyStoreInfo holds the information related to keystore and the key entry in it.
     */
    private KeyStoreInfo getKeyStoreInfo() {
        // A non-null answer is cached, so the provider is asked once, even when it returns
        // INVALID_KEYSTORE_INFO.
        if (keyStoreInfo == null) {
            keyStoreInfo = keyStoreInfoProvider.getKeyStoreInfo();
            log.info("Loaded keystore info [" + keyStoreInfo.toString() + "]");
        }

        return keyStoreInfo;
    }

    /**
     * Returns a File object for the keystore file. The keystore file information is collected
     * from the {@link #getKeyStoreInfo()}.
     * <p>
     * The location of keystore can be a relative file path based on server's base directory directory.
     * Accordingly, this returns the absolute location of the keystore file.
     * </p>
     *
     * @return the {@code File} object for the keystore file.
     */
    public File getKeyStoreFile() {
        final String keyStoreFilePath = getKeyStoreInfo().getKeyStoreLocation();
        final File file = new File(keyStoreFilePath);

        // A relative path resolves against catalina.base, e.g. conf/keystore.jks under /opt/tomcat
        // gives /opt/tomcat/conf/keystore.jks. When catalina.base is unset, the File constructor
        // keeps the relative path as it is.
        if (!file.isAbsolute()) {
            // get catalina.base setting
            return new File(System.getProperty("catalina.base"), keyStoreFilePath);
        } else {
            return file;
        }
    }

    /**
     * Returns the alias name of the alias entry in the key store which is configured.
     *
     * @return the alias name of the configured alias entry.
     */
    public String getKeyEntryAlias() {
        // Null when no alias is configured; run() then checks every key pair entry.
        return getKeyStoreInfo().getKeyAlias();
    }

    /**
     * Returns the password of the keystore.
     *
     * @return the keystore password
     */
    public String getKeyStorePassword() {
        return getKeyStoreInfo().getKeyStorePassword();
    }

    /**
     * Returns the password of the key entry in the keystore.
     *
     * @return the password of key entry
     */
    public String getKeyPassword() {
        return getKeyStoreInfo().getKeyPassword();
    }

    /**
     * Returns the type of the key store. It is commonly `jks`
     *
     * @return the type of the associated key entry.
     */
    public String getKeyStoreType() {
        return getKeyStoreInfo().getKeyStoreType();
    }

    /**
     * Turns on/off attempts to use the local provider to retrieve subject info.
     * This provider attempts to retrieve the host name from the system where this code is running.
     */
    public void setTryLocalSubjectInfoProvider(final boolean value) {
        this.tryLocalSubjectInfoProvider = value;
    }

    public String getDistinguishedNameTemplate() {
        return DEFAULT_DPA_DISTINGUISHED_NAME;
    }

    public SubjectInfo getDefaultDPAHostName() {
        return DEFAULT_DPA_SUBJECT_INFO;
    }

    /**
     * Sets the name of the {@link SubjectInfoProvider} to obtain the values of Subject Common name,
     * Subject Alternate names and Distinguish name of the certificate.
     *
     * @param className the fully qualified class name of the class implementation of
     *                  {@link SubjectInfoProvider}.
     */
    public void setSubjectInfoProviderClass(final String className) {
        // Only loading is checked here. Instantiation and the cast happen in getHostName, where a
        // failure falls back to the next source.
        if (className != null) {
            try {
                Class.forName(className);
                subjectInfoProviderClass = className;
            } catch (final ClassNotFoundException cnfEx) {
                log.warn("Invalid subject info provider class [" + cnfEx + "]");
            }

        } else {
            log.warn("Invalid subject info provider class [class name is null]");
        }
    }

    @Override
    public void run() throws DpaConfigurationTaskException {
        // create a strict copy of the certificate creation arguments.
        final CertificateCreationArguments args = certArgumentBuilder.build();
        // Taken once per run, so every certificate created in this run gets the same start time.
        args.setStartMillis(System.currentTimeMillis());

        try {
            log.info("Interrogating Tomcat for keystore info");
            final KeyStoreInfo keyStoreInfo = getKeyStoreInfo();

            // check for no keystore configured
            if (keyStoreInfo == KeyStoreInfoProvider.INVALID_KEYSTORE_INFO) {
                log.info("No keystore info found. Skipping Certificate Configuration Task");
                return;
            }

            // Resolved before any keystore access, since even the new-keystore path needs the CN
            // and SANs.
            final SubjectInfo hostName = getHostName();

            // update the strict copy of the cert creation args with cert metadata
            // that was just collected.
            args.setSanHostnames(ValidationUtils.getFilteredHostnames(hostName.getHostNames()));
            // The DN gets the host CN in front, e.g. CN=db1,O=Example
            // Corp.,L=Anytown,ST=Anystate,C=US.
            args.setSanIps(ValidationUtils.getFilteredIps(hostName.getIps()));
            args.setDistinguishedName("CN=" + hostName.getCommonName() + "," + args.getDistinguishedName());

            final File keyStoreFile = getKeyStoreFile();
            final String alias = getKeyEntryAlias();

            log.info("Interrogating keystore file [" + keyStoreFile.getAbsolutePath() + "]");

            // initializes the keystore handler
            keyStoreHandler.initialize(getKeyStoreType(), keyStoreFile, getKeyStorePassword());

            // set the keypassword on the cert creation args
            args.setKeyPassword(getKeyPassword().toCharArray());

            // perform validation on the keystore and any key entry
            // if keystore does not exist, then generate a new certificate
            // and key entry.
            if (!keyStoreHandler.getKeyStoreExists()) {
                log.info("Keystore File [" + keyStoreFile.getAbsolutePath() + "] does not exist. A new keystore and certificate will be generated.");
                // Without a configured alias the builder default "tomcat" stays.
                if (alias != null) {
                    args.setAlias(alias);
                }
                // A new keystore gets a single certificate under the configured or default alias.
                keyStoreHandler.createAutoGeneratedCertificate(args);
                return;
            }

            // store exists and keyEntry alias is null case
            if (alias == null) {
                log.info("Alias name not specified.");
                if (keyStoreHandler.hasAnyKeyEntry()) {
                    log.info("Key entry exists in keystore. ");
                    final Map<String, Certificate> certificates = keyStoreHandler.getAllKeyPairCertificates();
                    for (final Map.Entry<String, Certificate> certificate : certificates.entrySet()) {
                        // handleCertificate sets each entry's alias on the shared args before
                        // creating, so a regenerated entry keeps its own alias.
                        handleCertificate(certificate.getValue(), certificate.getKey(), hostName, args);
                    }
                } else {                                  //Certificate doesn't exist.
                    log.info("No key entry exists in keystore. A new certificate will be generated.");
                    keyStoreHandler.createAutoGeneratedCertificate(args);
                }
            } else if (keyStoreHandler.containsAlias(alias)) {    //Key entry alias name exists and keystore exists.
                log.info("Alias name is specified as [" + alias + "].");
                final KeyStore.PrivateKeyEntry privateKeyEntry = keyStoreHandler.getPrivateKeyEntry(alias, getKeyPassword());
                if (privateKeyEntry != null) {
                    final Certificate certificate = privateKeyEntry.getCertificate();
                    handleCertificate(certificate, alias, hostName, args);
                } else {
                    log.info("Key entry [" + alias + "] is a not a private key entry. A certificate will not be generated.");
                }
            } else {                        //Key entry alias name does not exist in keystore.
                // An existing keystore without the alias gets a new entry next to the others; the
                // other entries are not checked.
                log.info("Key entry [" + alias + "] does not exist in keystore. A new certificate will be generated.");
                args.setAlias(alias);
                keyStoreHandler.createAutoGeneratedCertificate(args);
            }
        } catch (final Exception ex) {
            // Any failure, including a null key password, is reported with this task as its
            // source.
            throw new DpaConfigurationTaskException(this, ex);
        } finally {
            if (keyStoreHandler != null) {
                // Also reached from the no-keystore return before initialize, so destroy has to
                // work on a handler not initialized in this run.
                keyStoreHandler.destroy();
            }
        }
    }

    /**
     * This method gets called when certificates are found in the keystore. This checks whether the existing
     * certificate is a self-generated one which we call it as autogenerated cert. In that case it will try to remove
     * the earlier certificate from the keystore, recreates it with the current hostname from this host.
     *
     * @param certificate  the instance of the {@link Certificate}.
     * @param alias        the alias name of the key store that holds this {@link Certificate}.
     * @param hostNameInfo the instance of {@link SubjectInfo}.
     * @param args         the instance of {@link CertificateCreationArguments}.
     * @throws Exception when failure occurs related to delete or replace certificate.
     */
    private void handleCertificate(final Certificate certificate, final String alias, final SubjectInfo hostNameInfo,
                                   final CertificateCreationArguments args) throws Exception {

        if (!(certificate instanceof X509Certificate)) {
            log.info("Certificate in keystore under alias [" + alias + "] is not of type X509. No action.");
            return;
        }

        X509Certificate x509Certificate = (X509Certificate) certificate;

        // Certificates not made by this task are never deleted; this check returns before any
        // change to the keystore.
        if (!isAutoGeneratedCertificate(x509Certificate)) {
            log.info("Certificate in keystore under alias [" + alias + "] is not self-signed or DN does not match the template DN. No action.");
            return;
        }

        log.info("Certificate in keystore under alias [" + alias + "] is self-signed and matches DN template (common name not checked).");

        if (!autoGeneratedCertificateIsOk(x509Certificate, hostNameInfo)) {
            log.info("Certificate in keystore under alias [" + alias + "] has subject common name that doesn't match current host name or " +
                    "certificate is not valid (validity period check). Certificate will be removed and new certificate will be generated.");
            // Deleted before creation, because the new certificate takes the same alias.
            keyStoreHandler.deleteAlias(alias);
            args.setAlias(alias);
            keyStoreHandler.createAutoGeneratedCertificate(args);
        } else {
            log.info("Certificate in keystore under alias [" + alias + "] has common name that matches current host name and certificate " +
                    "is valid (validity period check). No action.");
        }
    }

    private boolean autoGeneratedCertificateIsOk(final X509Certificate certificate, final SubjectInfo hostName) throws InvalidNameException {
        DistinguishedName dnInCertificate = CertificateUtils.getCertificateSubjectDN(certificate);
        // Ignores case, e.g. HOST1 matches host1. A certificate subject without a CN never
        // matches, since equalsIgnoreCase(null) is false.
        boolean dnMatches = hostName.getCommonName().equalsIgnoreCase(dnInCertificate.getCommonName());
        return CertificateUtils.isValidCertificate(certificate) && dnMatches;
    }

    private boolean isAutoGeneratedCertificate(final X509Certificate certificate) throws InvalidNameException {
        DistinguishedName dnInCertificate = CertificateUtils.getCertificateSubjectDN(certificate);
        return CertificateUtils.isSelfSignedCertificate(certificate) && getDistinguishedNameMatches(dnInCertificate);
    }

    /**
     * This method is to resolve the subject info like common name, subject alternate names etc.
     * <p>
     * In order to resolve these values, the default implementation involves the following steps.
     * <ul>
     * <li>Utilize the custom provider implementation of {@link SubjectInfoProvider} configured for this task
     * and using it to compute the values.</li>
     * <li>Fallback to {@link LocalSubjectInfoProvider}, if the compute of the the subject info yielded
     * empty value.</li>
     * <li>In the event if the subject info could not be computed, use the default implementation provided
     * in as part of this component.</li>
     * </ul>
     * </p>
     *
     * @return {@link SubjectInfo}, the immutable object containing the information about subject such as common name,
     * subject alternate names etc./
     */
    private SubjectInfo getHostName() {
        SubjectInfo hostNameObject = null;

        // custom subject info provider implementation
        if (subjectInfoProviderClass != null) {
            try {
                log.info("Resolving host name using provider [" + subjectInfoProviderClass + "]");
                // A failure to load, instantiate or cast the class, or one thrown by the provider,
                // is logged and falls through to the next source.
                final SubjectInfoProvider subjectInfoProvider
                        = (SubjectInfoProvider) Class.forName(subjectInfoProviderClass).newInstance();

                hostNameObject = subjectInfoProvider.getSubjectInfo();
            } catch (final Exception ex) {
                log.warn("An error occurred resolving host name with provider " +
                        "[" + subjectInfoProviderClass + "]: " + ex);
            }
        }

        // An empty CN counts as missing here. A whitespace-only CN skips the local provider and is
        // then replaced by the default below.
        if ((hostNameObject == null || hostNameObject.getCommonName() == null
                || hostNameObject.getCommonName().isEmpty())
                && tryLocalSubjectInfoProvider) {
            try {
                final SubjectInfoProvider subjectInfoProvider
                        = new LocalSubjectInfoProvider();

                hostNameObject = subjectInfoProvider.getSubjectInfo();
            } catch (final Exception ex) {
                log.warn("An error occurred resolving host name with provider [" +
                        LocalSubjectInfoProvider.class.getName() + "]: " + ex);
            }
        }

        // Default Values assigned to the subject names
        if (hostNameObject == null || hostNameObject.getCommonName() == null
                || hostNameObject.getCommonName().trim().isEmpty()) {
            hostNameObject = getDefaultDPAHostName();
        }

        log.info("Host name resolved to [" + hostNameObject + "]");

        return hostNameObject;
    }

    private boolean getDistinguishedNameMatches(DistinguishedName dnFromCert) {
        if (dnFromCert == null) {
            return false;
        }
        try {
            // Parsed on each call. A parse failure counts as no match, so no certificate is
            // replaced.
            DistinguishedName dnFromTemplate = DistinguishedName.fromName(getDistinguishedNameTemplate());

            if (!stringEquals(dnFromTemplate.getOrganizationUnit(), dnFromCert.getOrganizationUnit())) {
                return false;
            }

            if (!stringEquals(dnFromTemplate.getOrganization(), dnFromCert.getOrganization())) {
                return false;
            }

            if (!stringEquals(dnFromTemplate.getLocalityName(), dnFromCert.getLocalityName())) {
                return false;
            }

            if (!stringEquals(dnFromTemplate.getStateName(), dnFromCert.getStateName())) {
                return false;
            }

            if (!stringEquals(dnFromTemplate.getCountry(), dnFromCert.getCountry())) {
                return false;
            }

            return true;
        } catch (InvalidNameException ex) {
            log.warn("Error parsing DN template [" + getDistinguishedNameTemplate() + "]");
            return false;
        }
    }


    private boolean stringEquals(String s1, String s2) {
        // Two nulls are equal; a single null is not.
        if (s1 == null && s2 == null) {
            return true;
        }

        return s1 != null && s1.equals(s2);
    }
}
