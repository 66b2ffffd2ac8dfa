/*
 * Turns one leaf expression of the parsed rule grammar into a property name and kind, and is the
 * base for the evaluating, validating and property-collecting visitors. getTokenText gives a
 * token's text with apostrophes unescaped, or empty for a null token. resolvePropertyInfo picks
 * the kind from whichever prefix token the leaf carries, then strips the surrounding quotes from
 * the name. Any failure is logged and returned as an empty Optional, never thrown.
 */
package com.telletix.dpa.rules.evaluation.visitors;

import com.zaltadex.ignite.common.utils.StringUtils;
import com.telletix.dpa.rules.domain.PropertyInfo;
import com.telletix.dpa.rules.domain.PropertyType;
import com.telletix.dpa.rules.evaluation.antlr.RuleGrammarBaseVisitor;
import com.telletix.dpa.rules.evaluation.antlr.RuleGrammarParser;

import java.util.Optional;

import org.antlr.v4.runtime.Token;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractRuleVisitor<T> extends RuleGrammarBaseVisitor<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractRuleVisitor.class);

    /**
     * A null token gives an empty Optional, so callers can pass possibly absent parser fields
     * directly.
     */
    public Optional<String> getTokenText(Token token) {
        return Optional.ofNullable(token)
                .map(Token::getText)
                .map(StringUtils::unescapeApostrophe);
    }

    public Optional<PropertyInfo> resolvePropertyInfo(RuleGrammarParser.Leaf_exprContext ctx) {
        PropertyType propertyType;
        // The DATABASE prefix is checked first, so a leaf that carried both prefix tokens would be
        // treated as DATABASE.
        if (ctx.DATABASE_PREFIX() != null) {
            propertyType = PropertyType.DATABASE;
        } else if (ctx.PROPERTY_PREFIX() != null) {
            propertyType = PropertyType.CUSTOM;
        } else {
            LOGGER.error("Property info couldn't be parsed from the evaluation context.");
            return Optional.empty();
        }

        Optional<String> optionalPropertyName = getTokenText(ctx.propertyName);
        if (optionalPropertyName.isEmpty()) {
            LOGGER.error("Property name couldn't be parsed from token: {}.", ctx.propertyName);
            return Optional.empty();
        }
        // Names whose token text is empty or only whitespace are rejected here.
        if (optionalPropertyName.get().isBlank()) {
            LOGGER.error("Property name can't be blank.");
            return Optional.empty();
        }

        // strips the surrounding quotes
        String propertyName = StringUtils.unescapeApostrophe(optionalPropertyName
                .map((rawPropertyName) -> rawPropertyName.substring(1, rawPropertyName.length() - 1))
                .get());

        return Optional.of(new PropertyInfo(propertyName, propertyType));
    }
}
