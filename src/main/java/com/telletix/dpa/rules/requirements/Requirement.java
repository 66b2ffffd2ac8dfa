/*
 * Common type exposing the message reported when a requirement fails.
 */
package com.telletix.dpa.rules.requirements;

public interface Requirement {

    String getFailureMessage();
}
