package com.telletix.dpa.core.domain;

/** A version given by its numbers, most significant first. */
public interface Version {

    /**
     * VersionImpl.compare reads these number by number, counting missing trailing numbers as 0.
     */
    int[] getVersionNumbers();
}
