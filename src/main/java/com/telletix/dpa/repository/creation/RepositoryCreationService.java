package com.telletix.dpa.repository.creation;

import com.telletix.dpa.repository.creation.domain.RepositoryCreationProperties;
import com.telletix.dpa.repository.creation.domain.RepositoryValidationResult;

/**
 * Interface defining the repository creation operations.
 *
 */
public interface RepositoryCreationService<T extends RepositoryCreationProperties>
{
    /**
     * Method responsible for creating and setting up the Repository.
     *
     * @param repositoryProps          Repository Properties used to create Repository
     * @return Result of Repository creation, listing any missing requirements.
     */
    RepositoryValidationResult createRepository(T repositoryProps);
}
