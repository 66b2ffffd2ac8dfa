package com.telletix.dpa.core.user.permission;

import java.util.Set;

/** What the signed-in user may do. */
public interface UserPermissionService {

    boolean isAdministrator();

    boolean canViewAlerts(int databaseId);

    boolean canManageAlerts(int databaseId);

    /** @return the ids of the databases whose alerts the user may view */
    Set<Integer> getViewPermissionsDatabases();

    /**
     * UserPermissionServiceImpl returns null when nobody is signed in.
     */
    String getCurrentUserName();
}
