package com.telletix.dpa.transactions;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Runs a piece of work that returns a result in one transaction; rolls back and rethrows when the work fails.
 *
 * @param <E> the exception the work may throw
 * @param <R> the result of the work
 */
public class ReturningTxWrapper<E extends Exception, R> {

    @FunctionalInterface
    public interface TxCallback<E extends Exception, R> {
        R call() throws E;
    }

    private final PlatformTransactionManager transactionManager;
    private final TxCallback<E, R> work;
    private R result;

    public ReturningTxWrapper(final PlatformTransactionManager transactionManager, final TxCallback<E, R> work) {
        this.transactionManager = transactionManager;
        this.work = work;
    }

    /**
     * Commits only when the work returns normally; on any throwable it rolls back and rethrows
     * that same throwable.
     */
    public void call() throws E {
        final TransactionStatus status = transactionManager.getTransaction(new DefaultTransactionDefinition());
        final R value;
        try {
            value = work.call();
        } catch (Throwable e) {
            transactionManager.rollback(status);
            // Precise rethrow: only E or an unchecked throwable can reach here, so call() declares
            // just E.
            throw e;
        }
        transactionManager.commit(status);
        // Set after the commit, so getResult keeps its earlier value (null before any success)
        // when the work or the commit fails.
        result = value;
    }

    public R getResult() {
        return result;
    }
}
