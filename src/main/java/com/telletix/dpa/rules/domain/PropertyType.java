/*
 * Tells whether a property named in a rule is a custom property or a database property.
 */
package com.telletix.dpa.rules.domain;

public enum PropertyType {
    CUSTOM,
    DATABASE
}
