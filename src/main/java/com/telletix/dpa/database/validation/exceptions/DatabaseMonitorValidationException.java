/*
 * Carries what a failed database-monitoring validation must tell the caller: the base code,
 * severity, HTTP status and root cause go to DpaException, and this class adds an optional message
 * key, one optional message parameter and an optional validation context. The shorter constructors
 * pass nulls down to the seven-argument one, so each added field may be null, and the getters
 * report absence as null or an empty Optional. getMessage appends whichever of the three are
 * present to the base message.
 */
package com.telletix.dpa.database.validation.exceptions;

import com.zaltadex.ignite.common.exceptions.DpaException;
import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.rest.HttpStatus;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Error of the validation of a database for monitoring, ready to be answered to the caller: its code, severity and
 * HTTP status, the key of the message that explains it (with an optional parameter) and the validation context.
 *
 * @see DatabaseMonitorValidationExceptionBuilder
 */
public class DatabaseMonitorValidationException extends DpaException {

    private static final long serialVersionUID = -2787327545624046416L;

    @Nullable
    private final String messageKey;

    @Nullable
    private final String messageParameter;

    @Nullable
    private final ValidationContext validationContext;

    public DatabaseMonitorValidationException(final ExceptionCode exceptionCode, final MessageSeverity messageSeverity,
                                              final HttpStatus httpStatus) {
        // Chains through the five-argument constructor with no root cause and no message key.
        this(exceptionCode, messageSeverity, httpStatus, null, null);
    }

    public DatabaseMonitorValidationException(final ExceptionCode exceptionCode, final MessageSeverity messageSeverity,
                                              final HttpStatus httpStatus, final @Nullable Throwable rootCause) {
        this(exceptionCode, messageSeverity, httpStatus, rootCause, null);
    }

    public DatabaseMonitorValidationException(final ExceptionCode exceptionCode, final MessageSeverity messageSeverity,
                                              final HttpStatus httpStatus, final @Nullable Throwable rootCause,
                                              final @Nullable String messageKey) {
        // Leaves parameter and context null, so isMessageParameterized is false.
        this(exceptionCode, messageSeverity, httpStatus, rootCause, messageKey, null, null);
    }

    public DatabaseMonitorValidationException(final ExceptionCode exceptionCode, final MessageSeverity messageSeverity,
                                              final HttpStatus httpStatus, final @Nullable Throwable rootCause,
                                              final @Nullable String messageKey, final @Nullable String messageParameter,
                                              final @Nullable ValidationContext validationContext) {
        super(exceptionCode, messageSeverity, httpStatus, rootCause);
        this.messageKey = messageKey;
        this.messageParameter = messageParameter;
        this.validationContext = validationContext;
    }

    /**
     * @return the key of the message that explains the error (plain text where no key exists)
     */
    public @Nullable String getMessageKey() {
        return messageKey;
    }

    /**
     * @return the parameter of a parameterized message, if the message is parameterized
     */
    public @Nullable String getMessageParameter() {
        return messageParameter;
    }

    public boolean isMessageParameterized() {
        // Depends on the parameter only, so a key without a parameter is not parameterized.
        return messageParameter != null;
    }

    public @NotNull Optional<ValidationContext> getValidationContext() {
        // Wraps the nullable field so callers never receive null.
        return Optional.ofNullable(validationContext);
    }

    @Override
    public String getMessage() {
        // Builds on the base message and adds each part only when present: key
        // oracle.error.invalid.sid with parameter ORCL and no context gives the base text followed
        // by ': oracle.error.invalid.sid [ORCL]'.
        final StringBuilder message = new StringBuilder(super.getMessage());
        if (messageKey != null) {
            message.append(": ").append(messageKey);
        }
        if (messageParameter != null) {
            message.append(" [").append(messageParameter).append(']');
        }
        if (validationContext != null) {
            // The context contributes the text form of its parameters after a space.
            message.append(' ').append(validationContext.getValidationContextParameters());
        }
        return message.toString();
    }
}
