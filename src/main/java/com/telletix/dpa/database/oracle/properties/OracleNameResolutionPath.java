package com.telletix.dpa.database.oracle.properties;

/**
 * Oracle Net naming methods; {@link #name()} is the token used in the sqlnet.ora {@code NAMES.DIRECTORY_PATH}.
 */
public enum OracleNameResolutionPath {
    /**
     * Renaming a constant changes the token it stands for.
     */
    TNSNAMES,
    LDAP
}
