/*
 * Registration operation kinds recorded by saveRegistrationInfo together with a RegistrationFlow.
 */
package com.telletix.dpa.database.registration.domain;

public enum RegistrationAction {
    REGISTRATION_NEW,
    REGISTRATION_OLD,
    UNREGISTRATION,
    REPOINT
}
