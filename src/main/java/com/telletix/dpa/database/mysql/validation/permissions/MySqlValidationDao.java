/*
 * Boolean checks on a MySQL server's performance schema state and on a user's privileges, plus a
 * lookup of the host part of the current account.
 */
package com.telletix.dpa.database.mysql.validation.permissions;

/**
 * DAO to validate MySQL permissions.
 *
 */
public interface MySqlValidationDao {

    boolean isPerformanceSchemaDisabled();

    boolean isPerformanceSchemaAccessDenied();

    boolean isPerformanceSchemaMalformed();

    boolean isConsumerGlobalInstrumentationDisabled();

    boolean isConsumerThreadInstrumentationDisabled();

    boolean hasUserGlobalPrivilege(String user, String hostname, String privilege);

    boolean hasUserPerformanceSchemaPrivilege(String user, String hostname, String privilege);

    String getCurrentUserHost();
}
