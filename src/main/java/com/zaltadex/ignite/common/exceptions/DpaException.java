/*
 * Carries an application error's code, severity and HTTP status, plus a list of context parameters
 * that callers add with addContextInfo before throwing. The message starts as the code's text and
 * gains the context list when there is any.
 */
package com.zaltadex.ignite.common.exceptions;

import com.telletix.dpa.rest.HttpStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Application error carrying its code, severity, HTTP status and context. */
public class DpaException extends RuntimeException {

    private final ExceptionCode exceptionCode;
    private final MessageSeverity messageSeverity;
    private final HttpStatus httpStatus;
    private final List<DpaContextParameter> contextInfo = new ArrayList<>();

    public DpaException(final ExceptionCode exceptionCode, final MessageSeverity messageSeverity,
            final HttpStatus httpStatus) {
        this(exceptionCode, messageSeverity, httpStatus, null);
    }

    public DpaException(final ExceptionCode exceptionCode, final MessageSeverity messageSeverity,
            final HttpStatus httpStatus, final Throwable cause) {
        // String.valueOf lets a null code through, giving the message text null.
        super(String.valueOf(exceptionCode), cause);
        this.exceptionCode = exceptionCode;
        this.messageSeverity = messageSeverity;
        this.httpStatus = httpStatus;
    }

    public DpaException addContextInfo(final DpaContextParameter parameter) {
        contextInfo.add(parameter);
        // Returning this lets context be chained in the same expression that builds or throws the
        // exception.
        return this;
    }

    public DpaException addContextInfo(final List<DpaContextParameter> parameters) {
        contextInfo.addAll(parameters);
        return this;
    }

    public ExceptionCode getExceptionCode() {
        return exceptionCode;
    }

    public MessageSeverity getMessageSeverity() {
        return messageSeverity;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public List<DpaContextParameter> getContextInfo() {
        // Callers get a read-only view, so the context can grow only through addContextInfo.
        return Collections.unmodifiableList(contextInfo);
    }

    @Override
    public String getMessage() {
        // For a code printing as C with one parameter user=dpa_m, the message is C [user=dpa_m],
        // using the list's bracketed toString.
        return contextInfo.isEmpty() ? super.getMessage() : super.getMessage() + " " + contextInfo;
    }
}
