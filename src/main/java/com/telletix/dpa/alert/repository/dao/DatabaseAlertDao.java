package com.telletix.dpa.alert.repository.dao;

import com.telletix.dpa.alert.domain.AlertDatabaseInstance;
import com.telletix.dpa.alert.domain.AlertGroup;
import com.telletix.dpa.alert.domain.AlertLevel;
import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.repository.domain.DatabaseAlert;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lookups of alert data by alert ID. The alert itself and a user parameter value are nullable and
 * may be absent. The map and list results are annotated not null, so callers need no null check on
 * them.
 */
public interface DatabaseAlertDao {

	/**
	 * Get alert from DB.
	 *
	 * @param alertId alert ID
	 * @return converted database alert
	 */
	@Nullable
	DatabaseAlert getDatabaseAlert(int alertId);

	/**
	 * Get all contacts associated with particular alert status
	 *
	 * @param alertId alert ID
	 * @return alert status contacts
	 */
	@NotNull
	Map<AlertStatus, AlertLevel> getAlertStatusContacts(int alertId);

	/**
	 * Get databases by alert ID
	 *
	 * @param alertId alert ID
	 * @return list of databases assigned to alert
	 */
	@NotNull
	List<AlertDatabaseInstance> getAlertDatabaseAssignment(int alertId);

	/**
	 * Get user parameter value.
	 *
	 * @param alertId	alert ID
	 * @param parameterName parameter name
	 * @return user parameter value
	 */
	@Nullable
	String getUserParameterValue(int alertId, String parameterName);

	/**
	 * Get alert groups of given alert, keyed by the ID of the database they are assigned to
	 *
	 * @param alertId alert id
	 * @return assigned alert groups by database ID
	 */
	@NotNull
	Map<Integer, List<AlertGroup>> getAlertGroupsAssignedToDbByAlertId(int alertId);

}
