package com.telletix.dpa.credentials.cyberark;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Getters read what loadProperties last loaded. Updates change only that held copy until
 * updateFileWithEncryptedProperties writes it to the file.
 */
public interface CyberArkSettingsService {

    /**
     * Loads the remote CyberArk configuration properties file.
     */
    void loadProperties();

    /**
     * @param property a password property
     * @return decrypted value of the property, or null if it is not set
     */
    @Nullable String getPasswordPropertyValue(CyberArkProperty property);

    /**
     * @param property a property
     * @return value of the property as loaded from the file, or null if it is not set
     */
    @Nullable String getPropertyValue(CyberArkProperty property);

    /**
     * Encrypts the password and sets it as the value of the property.
     *
     * @param property a password property
     * @param password plain password
     */
    void updatePasswordPropertyValue(CyberArkProperty property, String password);

    /**
     * Writes the properties, with passwords encrypted, back to the configuration properties file.
     *
     * @throws IOException if the file could not be written
     */
    void updateFileWithEncryptedProperties() throws IOException;
}
