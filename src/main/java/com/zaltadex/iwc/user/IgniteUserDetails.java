package com.zaltadex.iwc.user;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * Signed-in DPA user, as held in Spring Security's context.
 */
public interface IgniteUserDetails extends UserDetails {

    boolean isLdapUser();
}
