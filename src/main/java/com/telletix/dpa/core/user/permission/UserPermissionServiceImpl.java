/*
 * Answers permission questions from the Spring Security context of the current thread. Every
 * method first resolves the authentication through one helper, which treats a missing,
 * unauthenticated or anonymous authentication as nobody signed in. Administrator status comes from
 * the granted authorities. The alert checks only ask whether someone is signed in. The viewable
 * database ids come from a repository query.
 */
package com.telletix.dpa.core.user.permission;

import java.util.HashSet;
import java.util.Set;

import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Permissions of the user signed in through Spring Security: an administrator (authority ROLE_ADMIN) may do
 * everything, any other signed-in user may view and manage the alerts of every registered database.
 */
public class UserPermissionServiceImpl extends JdbcDaoSupport implements UserPermissionService {

    public static final String ADMINISTRATOR = "ROLE_ADMIN";

    private static final String SELECT_DATABASE_IDS = "SELECT ID FROM COND";

    private Authentication getAuthentication() {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Spring Security reports anonymous tokens as authenticated, so they are excluded here;
        // without that, a visitor would pass every check below.
        return authentication != null && authentication.isAuthenticated()
                && !(authentication instanceof AnonymousAuthenticationToken) ? authentication : null;
    }

    @Override
    public boolean isAdministrator() {
        final Authentication authentication = getAuthentication();
        return authentication != null && authentication.getAuthorities().stream()
                .anyMatch(authority -> ADMINISTRATOR.equals(authority.getAuthority()));
    }

    @Override
    public boolean canViewAlerts(final int databaseId) {
        return getAuthentication() != null;
    }

    @Override
    public boolean canManageAlerts(final int databaseId) {
        return getAuthentication() != null;
    }

    @Override
    public Set<Integer> getViewPermissionsDatabases() {
        if (getAuthentication() == null) {
            // Nobody signed in gets an empty immutable set, and the repository is not queried.
            return Set.of();
        }
        return new HashSet<>(getJdbcTemplate().queryForList(SELECT_DATABASE_IDS, Integer.class));
    }

    @Override
    public String getCurrentUserName() {
        final Authentication authentication = getAuthentication();
        return authentication == null ? null : authentication.getName();
    }
}
