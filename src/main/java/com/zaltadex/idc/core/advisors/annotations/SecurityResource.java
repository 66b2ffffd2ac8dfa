package com.zaltadex.idc.core.advisors.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose methods handle values that are kept encrypted at rest. The methods of such a class name the values
 * concerned with {@link SecurityWrite} (encrypted before they are written) and {@link SecurityRead} (decrypted after they
 * are read).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SecurityResource {
}
