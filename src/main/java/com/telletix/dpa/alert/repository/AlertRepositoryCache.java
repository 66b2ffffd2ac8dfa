package com.telletix.dpa.alert.repository;

import com.telletix.dpa.alert.domain.AlertDatabaseInstance;
import com.telletix.dpa.alert.domain.AlertGroup;
import com.telletix.dpa.alert.domain.AlertLevel;
import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.repository.dao.DatabaseAlertDao;
import com.telletix.dpa.alert.repository.domain.DatabaseAlert;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no cached state. Every method logs at trace level and forwards to the DAO, returning its
 * result unchanged, so each call reaches the DAO.
 */
public class AlertRepositoryCache implements AlertRepository {

	private static final Logger LOGGER = LoggerFactory.getLogger(AlertRepositoryCache.class);

	private final DatabaseAlertDao alertDao;

	/**
	 * Public constructor
	 *
	 * @param alertDao database alert DAO
	 */
	public AlertRepositoryCache(final DatabaseAlertDao alertDao) {

		this.alertDao = alertDao;
	}

	/**
	 * Get alert from the repository
	 *
	 * @param alertId alert ID
	 * @return converted database alert
	 */
	@Nullable
	@Override
	public DatabaseAlert getDatabaseAlert(final int alertId) {

		// Placeholders leave formatting to SLF4J, so the argument is only rendered when trace
		// logging is enabled.
		LOGGER.trace("getDatabaseAlert(alertId = [{}])", alertId);

		return alertDao.getDatabaseAlert(alertId);
	}

	/**
	 * Get all contacts associated with particular alert status
	 *
	 * @param alertId alert ID
	 * @return alert contacts
	 */
	@NotNull
	@Override
	public Map<AlertStatus, AlertLevel> getAlertStatusContacts(final int alertId) {

		LOGGER.trace("getAlertStatusContacts(alertId = [{}])", alertId);

		return alertDao.getAlertStatusContacts(alertId);
	}

	/**
	 * Get databases by alert ID
	 *
	 * @param alertId alert ID
	 * @return list of databases assigned to alert
	 */
	@NotNull
	@Override
	public List<AlertDatabaseInstance> getAlertDatabaseAssignment(final int alertId) {

		LOGGER.trace("getAlertDatabaseAssignment(alertId = [{}])", alertId);

		return alertDao.getAlertDatabaseAssignment(alertId);
	}

	/**
	 * Get user parameter value from DB.
	 *
	 * @param alertId	alert iD
	 * @param parameterName parameter name
	 * @return user parameter value
	 */
	@Override
	public String getUserParameterValue(final int alertId, final String parameterName) {

		// The DAO declares this result nullable, so callers must handle null even though this
		// method carries no annotation.
		LOGGER.trace("getUserParameterValue(alertId = [{}], parameterName = [{}])", alertId, parameterName);

		return alertDao.getUserParameterValue(alertId, parameterName);
	}

	/**
	 * Keys are database IDs. Each value lists this alert's groups that are assigned to that
	 * database.
	 */
	@NotNull
	@Override
	public Map<Integer, List<AlertGroup>> getAlertGroupsAssignedToDbByAlertId(final int alertId) {

		LOGGER.trace("getAlertGroupsAssignToDbByAlertId(alertId = [{}])", alertId);

		return alertDao.getAlertGroupsAssignedToDbByAlertId(alertId);
	}
}
