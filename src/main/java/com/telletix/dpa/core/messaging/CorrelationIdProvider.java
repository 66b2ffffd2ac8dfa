/*
 * Declares a supplier of correlation ID strings plus one shared constant.
 */
package com.telletix.dpa.core.messaging;

public interface CorrelationIdProvider {

    /**
     * Interface fields are implicitly public static final.
     */
    String LOG_CORRELATION_ID = "DPA-CorrelationId-X";

    String getCorrelationId();
}
