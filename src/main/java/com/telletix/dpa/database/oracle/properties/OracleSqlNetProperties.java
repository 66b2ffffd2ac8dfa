/*
 * Wraps sqlnet.ora properties and answers two questions from them: which naming method comes first
 * and which default domain applies. The primary method is worked out on first request and cached
 * in a field, so later changes to the wrapped Properties do not change it.
 */
package com.telletix.dpa.database.oracle.properties;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads Oracle sqlnet.ora properties.
 */
public class OracleSqlNetProperties extends OracleNetConfigurationProperties {

    /** Optional, the default domain. */
    public static final String DEFAULT_DOMAIN_PROPERTY = "NAMES.DEFAULT_DOMAIN";

    /** Order of naming methods; decides whether LDAP comes before TNSNAMES. */
    public static final String DIRECTORY_PATH_PROPERTY = "NAMES.DIRECTORY_PATH";

    /**
     * Null until the first getPrimaryNameResolutionPath call, then holds its cached answer.
     */
    private OracleNameResolutionPath primaryResolutionPath;

    public OracleSqlNetProperties(Properties props) {
        super(props);
    }

    public OracleNameResolutionPath getPrimaryNameResolutionPath() {
        if (primaryResolutionPath == null) {
            // TNSNAMES is the default kept when properties are missing, the directory path is
            // blank, or LDAP is not found.
            primaryResolutionPath = OracleNameResolutionPath.TNSNAMES;
            if (getProperties() != null) {
                String directoryPath = getProperty(DIRECTORY_PATH_PROPERTY);
                if (StringUtils.isNotBlank(directoryPath)) {
                    // Plain substring positions decide: LDAP is chosen when its text occurs and
                    // the text of TNSNAMES is missing or occurs later in the value.
                    int ldapIndex = directoryPath.indexOf(OracleNameResolutionPath.LDAP.toString());
                    if (ldapIndex > -1) {
                        int tnsNamesIndex = directoryPath.indexOf(OracleNameResolutionPath.TNSNAMES.toString());
                        if (tnsNamesIndex == -1) {
                            primaryResolutionPath = OracleNameResolutionPath.LDAP;
                        } else if (ldapIndex < tnsNamesIndex) {
                            // Set it to ldap.
                            primaryResolutionPath = OracleNameResolutionPath.LDAP;
                        }
                    }
                }
            }
        }

        return primaryResolutionPath;
    }

    public String getDefaultDomain() {
        if (getProperties() != null) {
            String domain = getProperty(DEFAULT_DOMAIN_PROPERTY);
            // Blank values become null, so callers test one case for an unset domain.
            return StringUtils.isBlank(domain) ? null : domain;
        }
        return null;
    }
}
