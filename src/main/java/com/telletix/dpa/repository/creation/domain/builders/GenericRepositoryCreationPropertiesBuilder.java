/*
 * Lets code call build() on any builder without knowing which concrete builder it holds.
 */
package com.telletix.dpa.repository.creation.domain.builders;

import com.telletix.dpa.repository.creation.domain.RepositoryCreationProperties;

@FunctionalInterface
public interface GenericRepositoryCreationPropertiesBuilder
{
    RepositoryCreationProperties build();
}
