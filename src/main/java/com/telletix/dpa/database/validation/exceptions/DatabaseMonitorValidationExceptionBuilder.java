/*
 * Collects the fields of a database monitor validation exception through setters that each return
 * the builder, and creates the exception in build(). Severity starts as ERROR and HTTP status as
 * INTERNAL_SERVER_ERROR, and every other field starts as null. The message key and parameter are
 * linked: whichever of setMessageKey or setParameterizedMessage is called last decides both.
 * build() gives an empty result while no reason is set.
 */
package com.telletix.dpa.database.validation.exceptions;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.rest.HttpStatus;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fluent builder of {@link DatabaseMonitorValidationException}.
 */
public class DatabaseMonitorValidationExceptionBuilder {

    @Nullable
    private ExceptionCode reason;

    /**
     * Used when setMessageSeverity is never called.
     */
    @NotNull
    private MessageSeverity messageSeverity = MessageSeverity.ERROR;

    /**
     * Used when setHttpStatus is never called.
     */
    @NotNull
    private HttpStatus httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;

    @Nullable
    private Throwable rootCause;

    @Nullable
    private String messageKey;

    /**
     * Only setParameterizedMessage gives this a value, and setMessageKey clears it.
     */
    @Nullable
    private String messageParameter;

    @Nullable
    private ValidationContext validationContext;

    public DatabaseMonitorValidationExceptionBuilder setReason(final @Nullable ExceptionCode reason) {
        this.reason = reason;
        return this;
    }

    public DatabaseMonitorValidationExceptionBuilder setMessageSeverity(final @NotNull MessageSeverity messageSeverity) {
        this.messageSeverity = messageSeverity;
        return this;
    }

    public DatabaseMonitorValidationExceptionBuilder setHttpStatus(final @NotNull HttpStatus httpStatus) {
        this.httpStatus = httpStatus;
        return this;
    }

    public DatabaseMonitorValidationExceptionBuilder setRootCause(final @Nullable Throwable rootCause) {
        this.rootCause = rootCause;
        return this;
    }

    public DatabaseMonitorValidationExceptionBuilder setMessageKey(final @Nullable String messageKey) {
        this.messageKey = messageKey;
        // Clearing here stops a stale parameter from surviving. After setParameterizedMessage("a",
        // "x") and then setMessageKey("b"), the exception has key "b" and no parameter.
        this.messageParameter = null;
        return this;
    }

    public DatabaseMonitorValidationExceptionBuilder setParameterizedMessage(final @Nullable String messageKey,
                                                                             final @Nullable String messageParameter) {
        this.messageKey = messageKey;
        this.messageParameter = messageParameter;
        return this;
    }

    public DatabaseMonitorValidationExceptionBuilder setValidationContext(final @Nullable ValidationContext validationContext) {
        this.validationContext = validationContext;
        return this;
    }

    /**
     * @return the exception, or empty when no reason (exception code) was set
     */
    public Optional<DatabaseMonitorValidationException> build() {
        // Without a reason no exception is made, whatever else was set.
        if (reason == null) {
            return Optional.empty();
        }
        // Each call creates a new exception from the current fields, so the builder can be changed
        // and built again.
        return Optional.of(new DatabaseMonitorValidationException(reason, messageSeverity, httpStatus, rootCause,
                                                                  messageKey, messageParameter, validationContext));
    }
}
