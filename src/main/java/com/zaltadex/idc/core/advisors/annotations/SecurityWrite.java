package com.zaltadex.idc.core.advisors.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a {@link SecurityResource} that writes the given properties of its argument; the values of these
 * properties are to be stored encrypted.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SecurityWrite {

    /**
     * @return names of the bean properties of the written object whose values are kept encrypted.
     */
    String[] properties();
}
