package com.telletix.dpa.alert.status;

import com.telletix.dpa.alert.definition.domain.AlertDefinition;
import com.telletix.dpa.alert.domain.AcknowledgeDetail;
import com.telletix.dpa.alert.domain.AcknowledgeType;
import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.status.current.domain.AlertCurrentStatus;
import com.telletix.dpa.alert.status.detail.domain.HistoryEvents;
import com.telletix.dpa.alert.status.domain.AlertStatusCounts;
import com.telletix.dpa.alert.status.domain.AlertStatusDetail;
import com.telletix.dpa.alert.status.result.domain.MultiResultHistory;
import com.telletix.dpa.alert.status.result.domain.SingleResultHistory;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Facade for {@code alert-status} component. Gathers input data using
 * repositories and evaluate them into status objects which are used in
 * application outer layers.
 */
public interface AlertStatusService {

	/**
	 * Gets detailed status of all alerts for all administrator visible databases.
	 * 
	 * @return detailed alert statuses for each alert
	 */
	@NotNull
	List<AlertCurrentStatus> getCurrentAlertStatuses();

	/**
	 * Gets detailed status of alerts of one of specified databases
	 * and have the same state as specified state for all alerts associated with
	 * administrator visible databases.
	 * 
	 * @param databaseIds
	 *            - return alerts of the specified databases
	 * @param statuses
	 *            - return alerts which are in one of specified states, empty set
	 *            is allowed as no match
	 * @return detailed alert statuses for each alert
	 */
	@NotNull
	List<AlertCurrentStatus> getCurrentAlertStatuses(@NotNull Set<Integer> databaseIds,
			@NotNull Set<AlertStatus> statuses);

	/**
	 * Gets overall status of selected alert.
	 * 
	 * @param alertId
	 *            to get status overall status
	 * @param dbId
	 *            of alert source
	 * @return overall status of alert
	 */
	@Nullable
	AlertStatusDetail getAlertStatusDetail(int alertId, int dbId);

	/**
	 * Gets detail of alert definition.
	 * 
	 * @param alertId
	 *            to get alert definition
	 * @return detail of alert definition
	 */
	@Nullable
	AlertDefinition getAlertDefinition(int alertId);

	/**
	 * Gets events history of selected alert.
	 * 
	 * @param alertId
	 *            to get history
	 * @param dbId
	 *            of alert source
	 * @param fetchAllRows
	 *            - returns all events if the flag is true but only the
	 *            latest events if the flag is false
	 * @return history of selected alert
	 */
	@NotNull
	HistoryEvents getAlertEventHistory(int alertId, int dbId, boolean fetchAllRows);

	/**
	 * Gets single result history for a selected alert.
	 * 
	 * @param from
	 *            - return only result with run time after this value
	 * @param to
	 *            - return only result with run time before this value
	 * @param alertId
	 *            to get result history
	 * @param dbId
	 *            of alert source
	 * @return single result history of selected alert
	 */
	@NotNull
	SingleResultHistory getAlertSingleResultHistory(@NotNull ZonedDateTime from, @NotNull ZonedDateTime to,
			int alertId, int dbId, boolean fetchAllRows);

	/**
	 * Gets multi result history for a selected alert
	 * 
	 * @param alertId
	 *            to get result history
	 * @param dbId
	 *            of alert source
	 * @param fetchAllRows
	 *            - returns all results if the flag is true but only the
	 *            latest results if the flag is false
	 * @return multi result history of selected alert
	 */
	@NotNull
	MultiResultHistory getAlertMultiResultHistory(@NotNull ZonedDateTime from, @NotNull ZonedDateTime to,
			int alertId, int dbId, boolean fetchAllRows);

	/**
	 * Acknowledge selected alert for current user.
	 * 
	 * @param alertId
	 *            to acknowledge
	 * @param dbId
	 *            of alert source
	 * @param acknowledgeType
	 *            to set
	 * @param note
	 *            to set providing a text input and reason of acknowledge
	 * @param user
	 *            who acknowledges the alert
	 * @return detail of acknowledge
	 * @throws AlertAlreadyAcknowledgedException
	 *             if alert is already acknowledged
	 */
	@NotNull
	AcknowledgeDetail acknowledge(int alertId, int dbId, @NotNull AcknowledgeType acknowledgeType,
			@Nullable String note, @Nullable String user);

	/**
	 * Gets count of database's alerts for each possible status.
	 * 
	 * @param databaseId - target database identifier
	 * @return count of database's alerts for each possible status
	 */
	@NotNull
	AlertStatusCounts getCountOfDatabaseAlertStatuses(int databaseId);

}
