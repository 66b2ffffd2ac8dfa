package com.telletix.dpa.repository.creation;

import com.telletix.dpa.repository.creation.domain.RepositoryCreationProperties;
import com.telletix.dpa.repository.creation.domain.RepositoryValidationResult;

/**
 * Interface defining the repository validation operations.
 *
 */
public interface RepositoryValidationService<T extends RepositoryCreationProperties>
{
    /**
     * Repository definition validation method.
     *
     * @param repositoryProps   Repository Properties used to create Repository
     * @return Result of Repository validation, listing any missing requirements.
     */
    RepositoryValidationResult validate(T repositoryProps);
}
