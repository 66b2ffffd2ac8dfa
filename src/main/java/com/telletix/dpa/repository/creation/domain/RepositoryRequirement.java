/*
 * Describes a requirement, by name and description, that a repository check can report, marked as
 * either mandatory or optional.
 */
package com.telletix.dpa.repository.creation.domain;

public interface RepositoryRequirement
{
    String getName();
    String getDescription();
    boolean isMandatory();
}
