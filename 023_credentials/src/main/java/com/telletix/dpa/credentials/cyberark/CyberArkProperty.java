package com.telletix.dpa.credentials.cyberark;

public enum CyberArkProperty {
    KEY_PASSWORD,
    KEYSTORE_PASSWORD
}
