package com.telletix.dpa.plugin.platformconnect;

/**
 * Types of the WORK entries handed to the Platform Connect plugin.
 */
public enum WorkType {
    /**
     * The stored strings equal the constant names. Rows already in WORK hold these strings, so
     * changing one would leave those rows unmatched.
     */
    SEND_CNS_ALERT("SEND_CNS_ALERT"),
    SEND_CNS_TEST_ALERT("SEND_CNS_TEST_ALERT"),
    DELETE_AGENT("DELETE_AGENT");

    private final String typeValue;

    WorkType(String typeValue) {
        this.typeValue = typeValue;
    }

    /**
     * @return the value stored in the Type column of WORK.
     */
    public String getTypeValue() {
        return typeValue;
    }
}
