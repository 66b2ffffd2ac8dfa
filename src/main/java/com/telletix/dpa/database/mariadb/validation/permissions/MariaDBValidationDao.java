/*
 * Declares the checks a MariaDB validator runs: performance_schema availability and consumers, the
 * current user's host, and whether a 'user'@'host' grantee holds a privilege.
 */
package com.telletix.dpa.database.mariadb.validation.permissions;

public interface MariaDBValidationDao {
    boolean isPerformanceSchemaDisabled();
    boolean isPerformanceSchemaAccessDenied();
    boolean isPerformanceSchemaMalformed();
    boolean isConsumerGlobalInstrumentationDisabled();
    boolean isConsumerThreadInstrumentationDisabled();
    boolean hasUserGlobalPrivilege(String user, String hostname, String privilege);
    boolean hasUserPerformanceSchemaPrivilege(String user, String hostname, String privilege);
    String getCurrentUserHost();
}
