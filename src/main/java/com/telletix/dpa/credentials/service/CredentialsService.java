package com.telletix.dpa.credentials.service;

import com.telletix.dpa.credentials.domain.Credentials;

import org.jetbrains.annotations.NotNull;

/**
 * Lookups by ID or by name may return null when nothing matches, so callers must check. Name
 * lookups depend on callers building names in exactly the listed formats, such as "databasePool:"
 * followed by the database ID.
 */
public interface CredentialsService {

    /**
     * Returns a credentials object containing username and password char array for specified entity id.
     *
     * @param entityId entity identification
     * @return requested Credentials object or null if no credentials for specified entityId are found.
     */
    Credentials getCredentials(long entityId);

    /**
     * Returns a credentials object containing username and password char array for specified context.
     *
     * <p>For the class caching functionality the following names are expected:
     * <ul>
     * <li>database name: "databasePool:" + databaseId  (e.g. "databasePool:database1")</li>
     * <li>repository name: "repository"</li>
     * <li>ldap name: "ldap"</li>
     * <li>vmware vc name: "vmwareVc:" + srm_vc_id (srm_vc_id is from srm_vc table. e.g. "vmwareVc:123")</li>
     * </ul>
     *
     * @param name name of the Credential.
     * @return requested Credentials object or null if no credentials for specified name are found.
     */
    Credentials getCredentials(@NotNull String name);

    /**
     * Sets credentials for specified entity
     *
     * @param entityId    entity identification (PK)
     * @param credentials credentials to be set
     */
    void setCredentials(long entityId, @NotNull Credentials credentials);

    /**
     * Removes credentials for specified entity
     *
     * @param entityId entity identification (PK)
     */
    void removeCredentials(long entityId);
}
