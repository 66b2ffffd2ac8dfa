package com.telletix.dpa.database.registration;

import com.telletix.dpa.database.registration.domain.DatabaseRegistrationProperties;
import com.telletix.dpa.database.registration.domain.RegistrationAction;
import com.telletix.dpa.database.registration.domain.RegistrationFlow;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;

/**
 * Service for registering databases in the product.
 */
public interface DatabaseRegistrationService {
    /**
     * Executes actual registration step.
     *
     * @param registrationProperties database information to register
     *
     * @return result of the registration routine
     */
    DatabaseValidationResult registerDatabase(DatabaseRegistrationProperties registrationProperties);

    /**
     * Verifies if a database could be registered without actual registration.
     *
     * @param registrationProperties database information to validate
     *
     * @return result of the validation steps
     */
    DatabaseValidationResult validateDatabaseForRegistration(DatabaseRegistrationProperties registrationProperties);

    /**
     * Judges a validation result of the type both methods above return, so callers can decide
     * whether to proceed.
     */
    boolean isValidRegistrationStatus(DatabaseValidationResult validationResult);

    /**
     * Records what happened and through which entry point, for example REGISTRATION_NEW via
     * WIZARD_NEW.
     */
    void saveRegistrationInfo(RegistrationAction registrationAction, RegistrationFlow registrationFlow);
}
