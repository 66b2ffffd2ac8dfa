/*
 * Kinds of entity a rule can be assigned to; alert is the only kind.
 */
package com.telletix.dpa.rules.domain;

public enum RuleAssignableEntityType {

    ALERT
}
