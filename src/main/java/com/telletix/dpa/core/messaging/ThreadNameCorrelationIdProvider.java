/*
 * Supplies the calling thread's name as the correlation id, read fresh on each call.
 */
package com.telletix.dpa.core.messaging;

public class ThreadNameCorrelationIdProvider implements CorrelationIdProvider {

    @Override
    public String getCorrelationId() {
        return Thread.currentThread().getName();
    }
}
