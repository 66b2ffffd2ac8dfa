/*
 * Lists the ways an audited user signed in; AuditEvent's user builders pick LDAP or IGNITE.
 */
package com.telletix.dpa.auditing.domain;

public enum AuditAuthType {
    IGNITE,
    LDAP,
    SSO,
}
