package com.zaltadex.ignite.common.bootstrap;

/** Marks a component that is told when the repository is ready. */
public interface RepositoryReadyListener {
}
