/*
 * Declares the Oracle lookups for validating the monitoring user: whether UTL_CON exists and can
 * be executed, visible objects, selectable synonyms and SYS views, and system privileges.
 */
package com.telletix.dpa.database.oracle.validation.permissions.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface OracleUserPermissionsValidationDao {

    boolean validateUTLCONPackage();

    boolean validateUTLCONExecutePermission();

    Map<String, String> getObjects(Set<String> dbObjects);

    Set<String> getSynonymPermissions(Set<String> dbSynonyms);

    Set<String> getSysViewPermissions(Set<String> sysViews);

    List<String> getUserPermissions();
}
