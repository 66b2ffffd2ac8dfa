/*
 * Kinds of contact; each subclass constructor passes its own fixed kind.
 */
package com.telletix.dpa.contact.management.domain;

public enum ContactType {
	EMAIL, SNMP, WEBHOOK, GROUP, SNS
}
