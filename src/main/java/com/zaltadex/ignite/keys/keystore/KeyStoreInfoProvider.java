/*
 * Supplies KeyStoreInfo and defines a shared constant whose every field is "unknown".
 */
package com.zaltadex.ignite.keys.keystore;

public interface KeyStoreInfoProvider {

    KeyStoreInfo INVALID_KEYSTORE_INFO = new KeyStoreInfo(
            "unknown", "unknown", "unknown", "unknown", "unknown");

    KeyStoreInfo getKeyStoreInfo();
}
