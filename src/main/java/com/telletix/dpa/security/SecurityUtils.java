/*
 * Static helper that reads the current authenticated principal from Spring Security's context.
 */
package com.telletix.dpa.security;

import com.zaltadex.iwc.user.IgniteUserDetails;

import org.jetbrains.annotations.Nullable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public final class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * @return the signed-in user, or null if nobody is signed in.
     */
    @Nullable
    public static IgniteUserDetails getIgniteUserDetails() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Returns null both when nobody is authenticated and when the principal is of some other
        // type.
        if (authentication != null && authentication.getPrincipal() instanceof IgniteUserDetails) {
            return (IgniteUserDetails) authentication.getPrincipal();
        }
        return null;
    }
}
