package com.telletix.dpa.credentials.domain;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Callers await the latch before their first use of repository credentials. They hold the lock
 * around repository queries so only one thread queries at a time.
 */
public interface RepoCredentialsSupplier extends CredentialsSupplier {
    /**
     * Getter for Repo Credentials CountDownLatch. Latch is opened after credentials are first time set.
     *
     * @return Repo Credentials CountDownLatch
     */
    CountDownLatch getCredentialsSetLatch();

    /**
     * @return Get reentrant lock to ensure single-threaded access when accessing the repository
     */
    ReentrantLock getQueryRepoLock();
}
