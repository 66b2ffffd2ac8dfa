package com.telletix.dpa;

/**
 * Interface for the repository service.
 */
public interface RepositoryService
{

    /**
     * Method for verifying access to the Repository source.
     *
     * @return {@code true} if the Repository is accessible.
     */
    boolean isRepositoryAccessible();

    /**
     * Method for recording the Repository connection attributes in use.
     */
    void writeRepositoryInfoLogs();
}
