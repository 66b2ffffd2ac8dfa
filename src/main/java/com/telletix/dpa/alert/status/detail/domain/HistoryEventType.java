package com.telletix.dpa.alert.status.detail.domain;

/**
 * Stored in every HistoryEvent and compared in its equals.
 */
public enum HistoryEventType {
	STATUS  // change of status
	,
	ACKNOWLEDGEMENT;
}
