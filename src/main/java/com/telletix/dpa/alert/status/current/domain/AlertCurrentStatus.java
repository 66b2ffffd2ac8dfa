/*
 * Immutable, serializable snapshot of one alert's current state on one database instance, the
 * element type returned by the current-status queries of the alert status service. Every field is
 * set once in the constructor and read through getters, and the run time, change time and
 * acknowledgement may be null. Equality, hashing and the text form cover the same eight fields, so
 * two snapshots match only when every field does.
 */
package com.telletix.dpa.alert.status.current.domain;

import com.telletix.dpa.alert.domain.AcknowledgeDetail;
import com.telletix.dpa.alert.domain.AlertDatabaseInstance;
import com.telletix.dpa.alert.domain.AlertStatus;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Current detailed status of a monitored alert.
 * 
 * @see AlertStatus
 * @see AcknowledgeDetail
 */
public class AlertCurrentStatus implements Serializable {

	/**
	 * A fixed identifier, so the serialization version check does not change when the class is
	 * recompiled.
	 */
	private static final long serialVersionUID = -4634848109430183620L;

	private final int alertId;
	private final int templateId;
	@NotNull
	private final AlertStatus status;
	@NotNull
	private final String alertName;
	/**
	 * Serializing succeeds only if the instance object, and any non-null acknowledgement, are
	 * serializable themselves.
	 */
	@NotNull
	private final AlertDatabaseInstance databaseInstance;
	@Nullable
	private final ZonedDateTime lastRun;
	@Nullable
	private final ZonedDateTime lastChange;
	@Nullable
	private final AcknowledgeDetail acknowledgeDetail;

	/**
	 * Stores every argument as given, with no null checks; the annotations mark which arguments
	 * callers may leave null.
	 */
	public AlertCurrentStatus(int alertId, int templateId, @NotNull AlertStatus status, @NotNull String alertName,
			@NotNull AlertDatabaseInstance databaseInstance, @Nullable ZonedDateTime lastRun,
			@Nullable ZonedDateTime lastChange, @Nullable AcknowledgeDetail acknowledgeDetail) {
		this.alertId = alertId;
		this.templateId = templateId;
		this.status = status;
		this.alertName = alertName;
		this.databaseInstance = databaseInstance;
		this.lastRun = lastRun;
		this.lastChange = lastChange;
		this.acknowledgeDetail = acknowledgeDetail;
	}

	public int getAlertId() {
		return alertId;
	}

	public int getTemplateId() {
		return templateId;
	}

	@NotNull
	public AlertStatus getStatus() {
		return status;
	}

	@NotNull
	public String getAlertName() {
		return alertName;
	}

	@NotNull
	public AlertDatabaseInstance getDatabaseInstance() {
		return databaseInstance;
	}

	@Nullable
	public ZonedDateTime getLastRun() {
		return lastRun;
	}

	@Nullable
	public ZonedDateTime getLastChange() {
		return lastChange;
	}

	@Nullable
	public AcknowledgeDetail getAcknowledgeDetail() {
		return acknowledgeDetail;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		AlertCurrentStatus that = (AlertCurrentStatus) o;
		// Status is compared by reference with ==, name and instance with equals, and the three
		// nullable fields through Objects.equals, which treats two nulls as equal.
		return alertId == that.alertId
				&& templateId == that.templateId
				&& status == that.status
				&& alertName.equals(that.alertName)
				&& databaseInstance.equals(that.databaseInstance)
				&& Objects.equals(lastRun, that.lastRun)
				&& Objects.equals(lastChange, that.lastChange)
				&& Objects.equals(acknowledgeDetail, that.acknowledgeDetail);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields compared in equals, so equal snapshots give equal hash codes.
		return Objects.hash(alertId, templateId, status, alertName, databaseInstance, lastRun, lastChange,
				acknowledgeDetail);
	}

	@Override
	public String toString() {
		return "AlertCurrentStatus" + "{" + "alertId=" + alertId + ", templateId=" + templateId + ", status=" + status
				+ ", alertName='" + alertName + '\'' + ", databaseInstance=" + databaseInstance + ", lastRun="
				+ lastRun + ", lastChange=" + lastChange + ", acknowledgeDetail=" + acknowledgeDetail + '}';
	}

}
