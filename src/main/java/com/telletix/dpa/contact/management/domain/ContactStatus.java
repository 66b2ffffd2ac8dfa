/*
 * Two states a contact can hold; setStatus accepts either.
 */
package com.telletix.dpa.contact.management.domain;

public enum ContactStatus {
	ACTIVE, INACTIVE
}
