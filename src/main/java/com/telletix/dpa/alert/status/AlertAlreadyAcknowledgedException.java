/*
 * Unchecked exception for acknowledging an alert that is already acknowledged; it sets no message
 * and carries only the given user.
 */
package com.telletix.dpa.alert.status;

public class AlertAlreadyAcknowledgedException extends RuntimeException {

	private static final long serialVersionUID = 5332004376456592562L;

	private final String user;

	public AlertAlreadyAcknowledgedException(String user) {
		super();
		this.user = user;
	}

	public String getUser() {
		return user;
	}
}
