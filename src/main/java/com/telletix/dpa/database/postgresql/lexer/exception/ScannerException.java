/*
 * Checked exception for scanning failures, carrying a message and optionally an underlying cause.
 */
package com.telletix.dpa.database.postgresql.lexer.exception;

public class ScannerException extends Exception {

	private static final long serialVersionUID = -3332307133269229789L;

	public ScannerException(final String message) {
		super(message);
	}

	public ScannerException(final String message, final Exception cause) {
		super(message, cause);
	}
}
