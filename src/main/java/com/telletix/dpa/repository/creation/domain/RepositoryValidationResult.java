/*
 * Collects the requirements that a repository validation or creation found missing. It also
 * answers whether any mandatory or any optional requirement is among them. Entries are appended in
 * the order they are added, and duplicates are kept.
 */
package com.telletix.dpa.repository.creation.domain;

import java.util.ArrayList;
import java.util.List;

public class RepositoryValidationResult
{
    private final List<RepositoryRequirement> missingRequirements = new ArrayList<>();

    public void addMissingRequirement(RepositoryRequirement requirement)
    {
        missingRequirements.add(requirement);
    }

    public void addMissingRequirements(List<RepositoryRequirement> requirements)
    {
        missingRequirements.addAll(requirements);
    }

    public List<RepositoryRequirement> getMissingRequirements()
    {
        // Returns a new list each time, so callers cannot add to or remove from the internal one.
        return new ArrayList<>(missingRequirements);
    }

    public boolean isMissingMandatoryRequirements()
    {
        // With one optional and no mandatory requirement missing, this gives false and
        // isMissingOptionalRequirements gives true. With an empty list, both give false.
        return missingRequirements.stream().anyMatch(RepositoryRequirement::isMandatory);
    }

    public boolean isMissingOptionalRequirements()
    {
        return missingRequirements.stream().anyMatch(requirement -> !requirement.isMandatory());
    }
}
