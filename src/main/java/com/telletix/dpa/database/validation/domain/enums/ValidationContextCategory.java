package com.telletix.dpa.database.validation.domain.enums;

/**
 * Category of a piece of information that explains the result of a database validation.
 */
public enum ValidationContextCategory {
    /**
     * UNKNOWN means no category. A message is not added to the context under it, and
     * parameterizedBy UNKNOWN means no parameter.
     */
    UNKNOWN,
    MISSING_MANDATORY_MONITOR_REQUIREMENTS,
    MISSING_OPTIONAL_MONITOR_REQUIREMENTS,
    UNTRUSTED_CERTIFICATES,
    AUTH_LIBRARIES,
    CREDENTIALS,
    DATABASE,
    DB_VERSION,
    HOST,
    LDAP_NAME,
    MONITORING_DOMAIN_USER,
    MONITORING_PASSWORD,
    MONITORING_USER,
    ORACLE_NAME_RESOLUTION,
    PORT,
    SERVICE_NAME,
    SID,
    TNS_DESCRIPTOR,
    TNS_NAME
}
