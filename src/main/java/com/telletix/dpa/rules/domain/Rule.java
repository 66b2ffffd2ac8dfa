/*
 * Pairs a rule's id with its data. The name, description and expression are read through from that
 * data.
 */
package com.telletix.dpa.rules.domain;

import java.io.Serializable;
import java.util.Objects;

public class Rule implements Serializable {
	
	private static final long serialVersionUID = 4211206840148796389L;

	/**
	 * Boxed, but set from the constructor's int, so it is not null after construction.
	 */
	private Integer id;
    private RuleData ruleData;

    public Rule(int id, RuleData ruleData) {
        this.id = id;
        this.ruleData = ruleData;
    }

    public Integer getId() {
        return id;
    }

    public RuleData getRuleData() {
        return ruleData;
    }

    /**
     * This getter and the two below return null when ruleData is null, rather than throwing.
     */
    public String getName() {
        return ruleData == null ? null : ruleData.getName();
    }

    public String getDescription() {
        return ruleData == null ? null : ruleData.getDescription();
    }

    public String getRuleExpression() {
        return ruleData == null ? null : ruleData.getRuleExpression();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Rule rule = (Rule) o;
        // Two rules are equal only when both the id and the data are equal. Writing a Rule through
        // Java serialization also serializes its RuleData.
        return Objects.equals(id, rule.id) && Objects.equals(ruleData, rule.ruleData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, ruleData);
    }
}
