/*
 * Contract for the low-level registration steps: checks for prior registration, partial
 * unregistration, repository status and display name uniqueness, plus the registration itself,
 * which returns an int, and listener notification by database id.
 */
package com.telletix.dpa.database.registration;

import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.registration.domain.DatabaseRegistrationProperties;

/**
 * Executes registration of a database.
 */
public interface DatabaseRegistrationExecutorService {

    int registerDatabase(DatabaseRegistrationProperties registrationProperties);

    boolean isDatabaseRegistered(DatabaseRegistrationProperties registrationProperties);

    boolean isDatabasePartiallyUnregistered(String displayName);

    boolean isDatabaseRepository(DatabaseProperties databaseProperties);

    boolean isDatabaseDisplayNameUnique(String displayName);

    void notifyListeners(int databaseId, DatabaseProperties databaseProperties);
}
