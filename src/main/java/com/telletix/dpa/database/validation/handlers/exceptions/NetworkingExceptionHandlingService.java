/*
 * Maps a NetworkingException to a DatabaseMonitorValidationException by matching its reason's
 * name, ignoring case, against the NetworkingExceptionRule constants, and always throws the
 * result. A matching rule builds the exception through its getException method. With no match, the
 * fallback is an invalid host or port error with HTTP 400 that carries the original exception and
 * message.
 */
package com.telletix.dpa.database.validation.handlers.exceptions;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.common.network.error.NetworkingException;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;
import com.telletix.dpa.database.validation.handlers.exceptions.rules.NetworkingExceptionRule;
import com.telletix.dpa.rest.HttpStatus;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkingExceptionHandlingService implements DatabaseMonitorValidationExceptionHandler<NetworkingException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkingExceptionHandlingService.class);

    private final Set<NetworkingExceptionRule> networkingExceptionRules;

    public NetworkingExceptionHandlingService() {
        // Every rule constant is present. The constant names differ even when case is ignored, so
        // at most one can match a reason; for example, a reason named READ_TIMEOUT selects
        // READ_TIMEOUT.
        this.networkingExceptionRules = EnumSet.allOf(NetworkingExceptionRule.class);
    }

    @Override
    public void handle(final NetworkingException exception) {
        // An empty Optional from getException makes Optional::get throw NoSuchElementException
        // instead of reaching the orElseGet fallback.
        final DatabaseMonitorValidationException e = networkingExceptionRules.stream()
                .filter(networkingExceptionRule -> networkingExceptionRule.name().equalsIgnoreCase(exception.getReason().name()))
                .findFirst()
                .map(networkingExRule -> networkingExRule.getException(exception))
                .map(Optional::get)
                .orElseGet(() -> new DatabaseMonitorValidationException(
                        ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT,
                        MessageSeverity.ERROR,
                        HttpStatus.BAD_REQUEST,
                        exception,
                        exception.getMessage())
                );
        LOGGER.debug("Validation exception: ", e);
        throw e;
    }
}
