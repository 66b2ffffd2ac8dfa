package com.zaltadex.ignite.keys.keystore;

/**
 * The KeyStoreException indicates an error that occurred while reading or modifying a keystore
 * through a {@link KeyStoreHandler}.
 */
public class KeyStoreException extends Exception {
    /**
     * Keep this value so serialized instances stay readable.
     */
    private static final long serialVersionUID = 4719325370416862319L;

    public KeyStoreException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
