/*
 * History entry recording that an alert was acknowledged, pairing the inherited date and type with
 * a required acknowledgement detail.
 */
package com.telletix.dpa.alert.status.detail.domain;

import com.telletix.dpa.alert.domain.AcknowledgeDetail;

import java.time.ZonedDateTime;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Acknowledgement for selected alert.
 */
public class AcknowledgeEvent extends HistoryEvent {

	@NotNull
	private final AcknowledgeDetail detail;

	/**
	 * The event type is passed in rather than fixed, so the caller decides which HistoryEventType
	 * this entry carries.
	 */
	public AcknowledgeEvent(@NotNull ZonedDateTime eventDate, @NotNull HistoryEventType eventType,
			@NotNull AcknowledgeDetail detail) {
		super(eventDate, eventType);
		this.detail = detail;
	}

	@NotNull
	public AcknowledgeDetail getDetail() {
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
		// The base check already confirms same class, date and type, so only the detail is left to
		// compare here.
		if (!super.equals(o)) {
			return false;
		}
		AcknowledgeEvent that = (AcknowledgeEvent) o;
		return detail.equals(that.detail);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), detail);
	}

	@Override
	public String toString() {
		return "AcknowledgeEvent" + "{" + "eventDate=" + getEventDate() + ", eventType=" + getEventType() + ", detail="
				+ detail + '}';
	}

}
