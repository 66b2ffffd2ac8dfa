package com.telletix.dpa.transactions;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Runs a piece of work in one transaction; rolls back and rethrows when the work fails. The work may throw checked
 * exceptions: they reach the caller of {@link #call()} unchanged (the caller declares them).
 */
public class VoidTxWrapper {

    @FunctionalInterface
    public interface TxCallback<E extends Exception> {
        void run() throws E;
    }

    private final PlatformTransactionManager transactionManager;
    /**
     * E matters only to the constructor's caller; call() never names it.
     */
    private final TxCallback<?> work;

    public <E extends Exception> VoidTxWrapper(final PlatformTransactionManager transactionManager,
                                               final TxCallback<E> work) {
        this.transactionManager = transactionManager;
        this.work = work;
    }

    public void call() {
        final TransactionStatus status = transactionManager.getTransaction(new DefaultTransactionDefinition());
        try {
            work.run();
        } catch (Throwable e) {
            transactionManager.rollback(status);
            // rethrow hides the checked type from the compiler, so call() needs no throws clause
            // yet checked exceptions pass through unchanged. The throw keyword ends the branch for
            // the compiler.
            throw VoidTxWrapper.<RuntimeException>rethrow(e);
        }
        transactionManager.commit(status);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(final Throwable e) throws T {
        throw (T) e;
    }
}
