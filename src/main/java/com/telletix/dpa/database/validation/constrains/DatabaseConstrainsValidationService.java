/*
 * Declares the checks a database-specific validator offers for properties of type T. It reports
 * whether a version is supported for monitoring at a deployment location, and validates the
 * username and the overall input, each returning a DatabaseValidationResult.
 */
package com.telletix.dpa.database.validation.constrains;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;

public interface DatabaseConstrainsValidationService<T extends DatabaseProperties> {

    boolean isSupportedVersionForMonitoring(VersionImpl version, DeploymentLocationType deploymentType);

    DatabaseValidationResult validateUsername(T databaseProperties);

    DatabaseValidationResult validateInput(T databaseProperties);
}
