/*
 * History entry for an alert status change, pairing the inherited date and type with a
 * StatusEventDetail that holds the period's data. The detail is required and cannot be replaced
 * after construction.
 */
package com.telletix.dpa.alert.status.detail.domain;

import java.time.ZonedDateTime;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * History event for status change.
 */
public class StatusEvent extends HistoryEvent {

	@NotNull
	private final StatusEventDetail detail;

	/**
	 * Any HistoryEventType is accepted; the constructor does not check that it is STATUS.
	 */
	public StatusEvent(@NotNull ZonedDateTime eventDate, @NotNull HistoryEventType eventType,
			@NotNull StatusEventDetail detail) {
		super(eventDate, eventType);
		this.detail = detail;
	}

	@NotNull
	public StatusEventDetail getDetail() {
		return detail;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		StatusEvent that = (StatusEvent) o;
		return detail.equals(that.detail);
	}

	@Override
	public int hashCode() {
		return Objects.hash(detail);
	}

	@Override
	public String toString() {
		return "HistoryEvent" + "{" + "eventDate=" + getEventDate() + ", eventType=" + getEventType() + ", detail="
				+ detail + '}';
	}

}
