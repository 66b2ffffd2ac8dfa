/*
 * Enumerates who performed an audited activity, each carrying a one-letter code returned by
 * getOwner.
 */
package com.telletix.dpa.auditing.domain;

public enum AuditActivityOwner {
    AUTOMATION("A"),
    USER("U");

    private final String owner;

    AuditActivityOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }
}
