package com.telletix.dpa.core.domain;

/** A piece of work without arguments or result. */
@FunctionalInterface
public interface Executable {

    /**
     * Declares no checked exceptions, so only unchecked ones can escape.
     */
    void execute();
}
