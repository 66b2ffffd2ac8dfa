package com.telletix.dpa.transactions;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/** Runs a piece of work in one transaction; rolls back and rethrows when the work fails. */
public class VoidTxWrapper {

    private final PlatformTransactionManager transactionManager;
    private final Runnable work;

    public VoidTxWrapper(final PlatformTransactionManager transactionManager, final Runnable work) {
        this.transactionManager = transactionManager;
        this.work = work;
    }

    public void call() {
        final TransactionStatus status = transactionManager.getTransaction(new DefaultTransactionDefinition());
        try {
            work.run();
        } catch (RuntimeException | Error e) {
            transactionManager.rollback(status);
            throw e;
        }
        transactionManager.commit(status);
    }
}
