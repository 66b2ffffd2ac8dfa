package com.telletix.dpa.rules.evaluation;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Error listener collecting the syntax errors reported by the rule lexer and parser, one message per error
 * ("position N: message", N being the position of the offending character in the line).
 */
public class ListCollectingErrorListener extends BaseErrorListener {

    /**
     * Kept in the order reported. Lexer and parser errors interleave as they occur.
     */
    private final List<String> errors = new ArrayList<>();

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
                            String msg, RecognitionException e) {
        // The line number is dropped, so errors on different lines of a multi-line expression can
        // show the same position.
        errors.add("position " + charPositionInLine + ": " + msg);
    }

    /**
     * Returns the live list.
     */
    public List<String> getErrors() {
        return errors;
    }
}
