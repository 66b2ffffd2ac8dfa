package com.telletix.dpa.database.validation.exceptions;

import com.telletix.dpa.database.validation.domain.ValidationContext;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when the connection properties of a database are invalid; the validation context names the wrong ones.
 */
public class InvalidConnectionPropertyException extends RuntimeException {

    private static final long serialVersionUID = -4470345387744120957L;

    @NotNull
    private final ValidationContext validationContext;

    public InvalidConnectionPropertyException(final @NotNull ValidationContext validationContext) {
        // The message lists the parameters at construction. Later additions to the context show in
        // getValidationContext but not in the message.
        super("Invalid database connection properties: " + validationContext.getValidationContextParameters());
        this.validationContext = validationContext;
    }

    public @NotNull ValidationContext getValidationContext() {
        return validationContext;
    }
}
