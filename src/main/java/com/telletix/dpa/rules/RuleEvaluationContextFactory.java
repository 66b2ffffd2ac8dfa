/*
 * Gives the database ids it covers and a non-null property context for each id.
 */
package com.telletix.dpa.rules;

import com.telletix.dpa.rules.domain.DatabaseContext;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface RuleEvaluationContextFactory {

    @NotNull DatabaseContext getDbSpecificContext(int dbId);
    @NotNull Set<Integer> getDbIds();
}
