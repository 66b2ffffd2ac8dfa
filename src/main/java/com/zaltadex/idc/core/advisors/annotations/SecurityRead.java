package com.zaltadex.idc.core.advisors.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a {@link SecurityResource} that reads objects whose given properties are stored encrypted; the values
 * of these properties are to be decrypted in the returned objects.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SecurityRead {

    /**
     * @return names of the bean properties of the read objects whose values are stored encrypted.
     */
    String[] properties();
}
