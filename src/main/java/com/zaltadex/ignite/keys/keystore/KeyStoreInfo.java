/*
 * Immutable holder for one key store's location, store and key passwords, key alias and store
 * type, all kept as plain strings and set once in the constructor.
 */
package com.zaltadex.ignite.keys.keystore;

public class KeyStoreInfo {

    private final String keyStoreLocation;
    private final String keyStorePassword;
    private final String keyPassword;
    private final String keyAlias;
    private final String keyStoreType;

    public KeyStoreInfo(
            final String keyStoreLocation,
            final String keyStorePassword,
            final String keyPassword,
            final String keyAlias,
            final String keyStoreType) {
        this.keyStoreLocation = keyStoreLocation;
        this.keyStorePassword = keyStorePassword;
        this.keyPassword = keyPassword;
        this.keyAlias = keyAlias;
        this.keyStoreType = keyStoreType;
    }

    public String getKeyStoreLocation() {
        return keyStoreLocation;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public String getKeyStoreType() {
        return keyStoreType;
    }

    /**
     * Omits both passwords, so this string can be logged without them.
     */
    @Override
    public String toString() {
        return "KeyStoreInfo{" +
                "keyStoreLocation='" + keyStoreLocation + '\'' +
                ", keyAlias='" + keyAlias + '\'' +
                ", keyStoreType='" + keyStoreType + '\'' +
                '}';
    }
}
