/*
 * Parses version strings into VersionImpl operands for the inherited order predicate, which
 * compares two versions only when both parse and are valid.
 */
package com.telletix.dpa.rules.evaluation.predicates;

import com.telletix.dpa.core.domain.VersionImpl;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for {@link VersionImpl} type predicates. It supports order operations
 * {@link OrderOperator}.
 */
public class VersionOrderPredicateFactory extends AbstractOrderPredicateFactory<VersionImpl> {
    private static final Logger LOGGER = LoggerFactory.getLogger(VersionOrderPredicateFactory.class);
    @Override
    public Optional<VersionImpl> constructOperand(String input) {
        // Only a NumberFormatException becomes an empty result; any other exception from the
        // constructor reaches the caller.
        try {
            return Optional.of(new VersionImpl(input));
        } catch (NumberFormatException ex){
            LOGGER.error("Version {} can't be parsed.", input, ex);
            return Optional.empty();
        }
    }

    @Override
    public boolean isValidOperand(VersionImpl toBeValidated) {
        // The inherited predicate calls this only after a successful parse.
        return toBeValidated.isValid();
    }

}
