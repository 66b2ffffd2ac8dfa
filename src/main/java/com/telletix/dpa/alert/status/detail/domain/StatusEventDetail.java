/*
 * Describes one period of an alert's status history: a status, start and end times, a count, a map
 * from status to sets of email strings, and an optional acknowledgement. Every field but the
 * acknowledgement is final, and the acknowledgement can be attached after construction through its
 * setter.
 */
package com.telletix.dpa.alert.status.detail.domain;

import com.telletix.dpa.alert.domain.AcknowledgeDetail;
import com.telletix.dpa.alert.domain.AlertStatus;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusEventDetail {

	/**
	 * May be null; equals compares it with ==, which handles null on either side.
	 */
	@Nullable
	private final AlertStatus alertStatus;
	@NotNull
	private final ZonedDateTime from;
	@NotNull
	private final ZonedDateTime to;
	private final int count;
	@NotNull
	private final Map<AlertStatus, Set<String>> emails;
	@Nullable
	private AcknowledgeDetail acknowledge;

	/**
	 * Nothing checks that from precedes to, and the emails map is stored by reference rather than
	 * copied.
	 */
	public StatusEventDetail(@Nullable AlertStatus alertStatus, @NotNull ZonedDateTime from, @NotNull ZonedDateTime to,
			int count, @NotNull Map<AlertStatus, Set<String>> emails, @Nullable AcknowledgeDetail acknowledge) {
		this.alertStatus = alertStatus;
		this.from = from;
		this.to = to;
		this.count = count;
		this.emails = emails;
		this.acknowledge = acknowledge;
	}

	@Nullable
	public AlertStatus getAlertStatus() {
		return alertStatus;
	}

	@NotNull
	public ZonedDateTime getFrom() {
		return from;
	}

	@NotNull
	public ZonedDateTime getTo() {
		return to;
	}

	public int getCount() {
		return count;
	}

	@NotNull
	public Map<AlertStatus, Set<String>> getEmails() {
		return emails;
	}

	@Nullable
	public AcknowledgeDetail getAcknowledge() {
		return acknowledge;
	}

	/**
	 * The acknowledgement takes part in equals and hashCode, so setting it on an object already
	 * used as a key in a hash-based set or map breaks its lookup there.
	 */
	public void setAcknowledge(@Nullable AcknowledgeDetail acknowledge) {
		this.acknowledge = acknowledge;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		StatusEventDetail that = (StatusEventDetail) o;
		return count == that.count && alertStatus == that.alertStatus
				&& from.equals(that.from)
				&& to.equals(that.to)
				&& emails.equals(that.emails)
				&& Objects.equals(acknowledge, that.acknowledge);
	}

	@Override
	public int hashCode() {
		return Objects.hash(alertStatus, from, to, count, emails, acknowledge);
	}

	@Override
	public String toString() {
		return "StatusEventDetail" + "{" + "alertStatus=" + alertStatus + ", from=" + from + ", to=" + to + ", count="
				+ count + ", emails=" + emails + ", acknowledge=" + acknowledge + '}';
	}

}
