/*
 * Entry points a registration came through, recorded alongside a RegistrationAction.
 */
package com.telletix.dpa.database.registration.domain;

public enum RegistrationFlow {
    MASS_REG,
    API,
    WIZARD_OLD,
    WIZARD_NEW
}
