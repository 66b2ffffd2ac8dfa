package com.telletix.dpa.credentials.cyberark;

/**
 * The properties of the remote CyberArk configuration properties file, each under its key in the file.
 */
public enum CyberArkProperty {
    /** address of the CyberArk Central Credential Provider, e.g. https://ccp.example.com */
    URL("cyberark.url", false),
    /** application id that DPA asks the Central Credential Provider as */
    APP_ID("cyberark.appId", false),
    /** connect and read timeout of a request, in seconds */
    TIMEOUT("cyberark.timeout", false),
    /** keystore holding the client certificate that authenticates DPA (absolute path) */
    KEYSTORE_FILE("keystore.file", false),
    /** type of the keystore, PKCS12 when not set */
    KEYSTORE_TYPE("keystore.type", false),
    /**
     * Password of the key in the keystore, kept as ENC(...) in the file.
     */
    KEY_PASSWORD("key.password", true),
    /**
     * Password of the keystore, kept as ENC(...) in the file.
     */
    KEYSTORE_PASSWORD("keystore.password", true);

    private final String key;
    private final boolean password;

    /**
     * The password flag selects which properties updateFileWithEncryptedProperties rewrites.
     */
    CyberArkProperty(String key, boolean password) {
        this.key = key;
        this.password = password;
    }

    /**
     * @return the key of the property in the file
     */
    public String getKey() {
        return key;
    }

    /**
     * @return true if the property is a password, kept encrypted in the file
     */
    public boolean isPassword() {
        return password;
    }
}
