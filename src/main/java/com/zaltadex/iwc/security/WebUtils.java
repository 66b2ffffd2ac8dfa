package com.zaltadex.iwc.security;

import org.jetbrains.annotations.Nullable;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public final class WebUtils {

    private WebUtils() {
    }

    /**
     * @return remote address of the HTTP request bound to the current thread, or null if there is none.
     */
    @Nullable
    public static String getCurrentRequestRemoteAddress() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // Outside a servlet request, such as on a background thread, the holder gives null or
        // another kind of attributes, and null is returned.
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getRequest().getRemoteAddr();
        }
        return null;
    }
}
