/*
 * Immutable, serializable record of a rule: its name, description and expression text, with
 * equality over all three fields.
 */
package com.telletix.dpa.rules.domain;

import java.io.Serializable;
import java.util.Objects;

public class RuleData implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable for as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -3126516203349120383L;

    private final String name;
    private final String description;
    private final String ruleExpression;

    public RuleData(String name, String description, String ruleExpression) {
        this.name = name;
        this.description = description;
        this.ruleExpression = ruleExpression;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getRuleExpression() {
        return ruleExpression;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RuleData ruleData = (RuleData) o;
        // Equal only when all three fields match, nulls included. Two rules with the same name but
        // different expressions or descriptions are therefore not equal.
        return Objects.equals(name, ruleData.name) &&
                Objects.equals(description, ruleData.description) &&
                Objects.equals(ruleExpression, ruleData.ruleExpression);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, so equal rules hash alike.
        return Objects.hash(name, description, ruleExpression);
    }

    @Override
    public String toString() {
        return "RuleData{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", ruleExpression='" + ruleExpression + '\'' +
                '}';
    }
}
