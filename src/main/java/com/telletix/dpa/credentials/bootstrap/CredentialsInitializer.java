/*
 * Decides, once at startup, which provider supplies credentials for each credentials type, and
 * prepares CyberArk settings when any type needs them. init builds the type-to-provider map from
 * JVM system properties, trying a per-type property first, then the global one, then DPA. Only
 * afterwards does it call initCyberArk, which reads that map. When any type resolves to
 * CYBERARK_REMOTE, the settings service loads its properties and both passwords are checked and
 * possibly written back to the file. The settings service must be set before init in that case,
 * and the query methods give real answers only after init.
 */
package com.telletix.dpa.credentials.bootstrap;

import com.telletix.dpa.credentials.cyberark.CyberArkProperty;
import com.telletix.dpa.credentials.cyberark.CyberArkSettingsService;
import com.telletix.dpa.credentials.domain.CredentialsProviderType;
import com.telletix.dpa.credentials.domain.CredentialsType;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialsInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(CredentialsInitializer.class);

    /**
     * Filled by init with one entry per CredentialsType; until then every lookup returns null.
     */
    private final Map<CredentialsType, CredentialsProviderType> credentialsProviderTypes =
            new EnumMap<>(CredentialsType.class);

    private CyberArkSettingsService cyberArkSettingsService;

    /**
     * Sets DI implementation
     *
     * @param cyberArkSettingsService object implementing CyberArkSettingsService
     */
    public void setCyberArkSettingsService(CyberArkSettingsService cyberArkSettingsService) {
        this.cyberArkSettingsService = cyberArkSettingsService;
    }

    /**
     * Initializes configuration parameters for credential providers.
     */
    public void init() {
        LOGGER.trace("init()");
        // Each value comes from loadCredentialsProviderType, which never yields null, so toMap
        // never rejects a value; calling init again overwrites the same keys.
        credentialsProviderTypes.putAll(Arrays.stream(CredentialsType.values())
                .collect(Collectors.toMap(Function.identity(), this::loadCredentialsProviderType)));
        // Must come after putAll because initCyberArk decides from the map contents.
        initCyberArk();
    }

    /**
     * Returns a credentials provider type configured for the given credentials type
     *
     * @param credentialsType a credentials type
     * @return a credentials provider type
     */
    public CredentialsProviderType getCredentialsProviderType(CredentialsType credentialsType) {
        return credentialsProviderTypes.get(credentialsType);
    }

    /**
     * Checks if enabled CyberArk for given credentials type
     *
     * @param credentialsType a credentials type
     * @return true if cyberArk is enabled for given credentialType
     */
    public boolean isCyberArkEnabled(CredentialsType credentialsType) {
        // Identity comparison is enough for enum constants; before init the lookup is null and the
        // result is false.
        return getCredentialsProviderType(credentialsType) == CredentialsProviderType.CYBERARK_REMOTE;
    }

    private CredentialsProviderType loadCredentialsProviderType(CredentialsType credentialsType) {
        LOGGER.trace("loadCredentialsProviderType(credentialsType=[{}])", credentialsType);
        // Example for DATABASE: if com.telletix.dpa.credentials.provider.type.database is unset,
        // blank or invalid, the global property is tried, and if that also gives nothing the
        // result is DPA.
        return getProviderType(credentialsType.getPropertyName())
                .orElseGet(() -> getProviderType(CredentialsType.CREDENTIALS_PROVIDER_TYPE_GLOBAL_PROPERTY_NAME).
                        orElse(CredentialsProviderType.DPA));
    }

    private Optional<CredentialsProviderType> getProviderType(String propertyName) {
        try {
            String propertyValue = System.getProperty(propertyName);
            // Null or blank values count as not configured.
            if (propertyValue != null && !propertyValue.isBlank()) {
                return Optional.of(CredentialsProviderType.fromName(propertyValue));
            }
        } catch (Exception ex) {
            // An unrecognized name makes fromName throw; the error is logged and the empty result
            // lets the caller fall back instead of failing init.
            LOGGER.error("Failed to get credentials provider type for property {}", propertyName, ex);
        }
        return Optional.empty();
    }

    @VisibleForTesting
    void initCyberArk() {
        if (credentialsProviderTypes.values().stream()
                .anyMatch(type -> type == CredentialsProviderType.CYBERARK_REMOTE)) {
            LOGGER.debug("Loading remote CyberArk configuration properties file");
            // Dereferences the injected service, so it must have been set whenever any type is
            // CYBERARK_REMOTE.
            cyberArkSettingsService.loadProperties();
            LOGGER.debug(" CyberArk configuration properties loaded.");
            ensurePasswordsEncrypted();
        }
    }

    private boolean ensurePasswordEncrypted(CyberArkProperty cyberArkProperty) {
        LOGGER.trace("ensurePasswordEncrypted(cyberArkProperty=[{}])", cyberArkProperty);
        final String pwdDec = cyberArkSettingsService.getPasswordPropertyValue(cyberArkProperty);
        final String pwdOrig = cyberArkSettingsService.getPropertyValue(cyberArkProperty);
        // Only a non-null value equal to the raw property value is written back through
        // updatePasswordPropertyValue; the true result tells the caller the file must be
        // rewritten.
        if (pwdDec != null && pwdDec.equals(pwdOrig)) {
            cyberArkSettingsService.updatePasswordPropertyValue(cyberArkProperty, pwdDec);
            return true;
        }
        return false;
    }

    private void ensurePasswordsEncrypted() {
        LOGGER.trace("ensurePasswordsEncrypted()");
        // The non-short-circuit | makes both passwords get checked even when the first already
        // returns true; with || the keystore password would be skipped.
        if (ensurePasswordEncrypted(CyberArkProperty.KEY_PASSWORD) |
            ensurePasswordEncrypted(CyberArkProperty.KEYSTORE_PASSWORD)) { // don't change to ||
            try {
                // Some password were encrypted, update file.
                cyberArkSettingsService.updateFileWithEncryptedProperties();
                LOGGER.debug("CyberArk configuration properties encrypted.");
            } catch (IOException e) {
                // A write failure is only logged, so init still completes.
                LOGGER.error("Could not write CyberArk configuration properties file.", e);
            }
        }
    }
}
