/*
 * Declares the two lookups that permission validation needs for a Sybase login: its role names and
 * its granted permissions.
 */
package com.telletix.dpa.database.sybase.validation.permissions.dao;

import com.telletix.dpa.database.sybase.validation.permissions.domain.SybaseUserPermission;

import java.util.List;
import java.util.Set;

public interface SybaseUserPermissionsValidationDao {
    List<String> getUserRoles(String username);
    Set<SybaseUserPermission> getUserPermissions(String username);
}
