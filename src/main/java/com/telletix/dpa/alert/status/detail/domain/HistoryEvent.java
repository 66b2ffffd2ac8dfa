/*
 * Abstract base for alert history entries, holding the date and type that every subclass shares.
 * Its constructor is package-private, so only classes in this package can extend it.
 */
package com.telletix.dpa.alert.status.detail.domain;

import java.time.ZonedDateTime;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for events as acknowledgement or status change.
 * 
 * @see AcknowledgeEvent
 * @see StatusEvent
 */
public abstract class HistoryEvent {

	@NotNull
	private final ZonedDateTime eventDate;
	@NotNull
	private final HistoryEventType eventType;

	HistoryEvent(@NotNull ZonedDateTime eventDate, @NotNull HistoryEventType eventType) {
		this.eventDate = eventDate;
		this.eventType = eventType;
	}

	@NotNull
	public ZonedDateTime getEventDate() {
		return eventDate;
	}

	@NotNull
	public HistoryEventType getEventType() {
		return eventType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Comparing exact classes keeps an acknowledgement event and a status event unequal even
		// when date and type match.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		HistoryEvent that = (HistoryEvent) o;
		return eventDate.equals(that.eventDate) && eventType == that.eventType;
	}

	@Override
	public int hashCode() {
		// Uses the two fields compared in equals.
		return Objects.hash(eventDate, eventType);
	}

	@Override
	public String toString() {
		return "HistoryEvent" + "{" + "eventDate=" + eventDate + ", eventType=" + eventType + '}';
	}

}
