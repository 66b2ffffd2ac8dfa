/*
 * Result of an alert's event-history lookup, holding status-change events and acknowledgement
 * events in separate lists together with a total event count. The count is stored as given and is
 * not derived from the list sizes, so it can differ from them, for example when only the latest
 * events were fetched.
 */
package com.telletix.dpa.alert.status.detail.domain;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Lists of events associated with a selected alert.
 */
public class HistoryEvents {

	private final int allEventsTotalCount;
	@NotNull
	private final List<StatusEvent> statusEvents;
	@NotNull
	private final List<AcknowledgeEvent> acknowledgeEvents;

	/**
	 * Takes acknowledgement events before status events, the reverse of the field order; both
	 * lists are kept by reference, so later changes by the caller show through the getters.
	 */
	public HistoryEvents(int allEventsTotalCount, @NotNull List<AcknowledgeEvent> acknowledgeEvents,
			@NotNull List<StatusEvent> statusEvents) {
		this.allEventsTotalCount = allEventsTotalCount;
		this.statusEvents = statusEvents;
		this.acknowledgeEvents = acknowledgeEvents;
	}

	public int getAllEventsTotalCount() {
		return allEventsTotalCount;
	}

	@NotNull
	public List<StatusEvent> getStatusEvents() {
		return statusEvents;
	}

	@NotNull
	public List<AcknowledgeEvent> getAcknowledgeEvents() {
		return acknowledgeEvents;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		HistoryEvents that = (HistoryEvents) o;
		return allEventsTotalCount == that.allEventsTotalCount && statusEvents.equals(that.statusEvents)
				&& acknowledgeEvents.equals(that.acknowledgeEvents);
	}

	@Override
	public int hashCode() {
		return Objects.hash(allEventsTotalCount, statusEvents, acknowledgeEvents);
	}

	@Override
	public String toString() {
		return "HistoryEvents" + "{" + "allEventsTotalCount=" + allEventsTotalCount + ", statusEvents=" + statusEvents
				+ ", acknowledgeEvents=" + acknowledgeEvents + '}';
	}

}
