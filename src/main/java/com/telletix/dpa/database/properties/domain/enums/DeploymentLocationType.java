/*
 * Maps deployment location descriptions to enum constants and back, with toString returning the
 * description.
 */
package com.telletix.dpa.database.properties.domain.enums;

import java.util.Arrays;

public enum DeploymentLocationType {
    ON_PREMISE("On-prem"),
    AMAZON("Amazon"),
    AZURE("Azure"),
    GOOGLE("Google");

    private final String description;

    DeploymentLocationType(String description) {
        this.description = description;
    }

    public static DeploymentLocationType fromString(String value) {
        // The description match ignores case. Null or unmatched input, such as "aws", falls back
        // to ON_PREMISE instead of failing.
        return Arrays.stream(values())
            .filter(dbEnvironment -> dbEnvironment.description.equalsIgnoreCase(value))
            .findFirst()
            .orElse(ON_PREMISE);
    }

    @Override
    public String toString() {
        return description;
    }
}
