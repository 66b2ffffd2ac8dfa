/*
 * Reads an alert's definition and related rows through the Spring JdbcTemplate inherited from
 * JdbcDaoSupport. Each method runs one parameterised query keyed by the alert ID and maps the rows
 * into domain objects. The methods share no mutable state, so they can be called in any order.
 * Single-value lookups return null when no row matches, and collection lookups return an empty
 * list or map.
 */
package com.telletix.dpa.alert.repository.dao;

import com.telletix.dpa.alert.domain.AlertDatabaseInstance;
import com.telletix.dpa.alert.domain.AlertGroup;
import com.telletix.dpa.alert.domain.AlertLevel;
import com.telletix.dpa.alert.domain.AlertNotificationPolicy;
import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.repository.domain.DatabaseAlert;
import com.telletix.dpa.database.utils.JdbcUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * getJdbcTemplate() only works after a DataSource or JdbcTemplate has been set on this support
 * class.
 */
public class DatabaseAlertDaoImpl extends JdbcDaoSupport implements DatabaseAlertDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseAlertDaoImpl.class);

	/**
	 * The ID column is not selected because the caller already holds it and passes it into the
	 * DatabaseAlert.
	 */
	@Language("SQL")
	private static final String GET_ALERT_BY_ID = "select "
			+ " ALERTNAME, ENABLED, ALERTCOMMENT, FREQUENCY, "
			+ " TEMPLATEID, NOTIFYWHEN, EMAIL_TEMPLATE_ID "
			+ " from CON_ALERT where ID = ?";

	/**
	 * The subquery means each database appears at most once, even if it is assigned to the alert
	 * several times, and the results are sorted by database name.
	 */
	@Language("SQL")
	private static final String GET_DB_ASSIGNMENTS = "select ID, NAME "
			+ "  from COND "
			+ " where ID in (select DBID from CON_ALERT_DB where ALERTID = ?) "
			+ " order by NAME";

	@Language("SQL")
	private static final String GET_ALERT_STATUS_CONTACT_ASSIGNMENTS = "select LEVELNAME, CONTACTID "
			+ "  from CON_ALERT_LEVEL "
			+ " where ALERTID = ?";

	@Language("SQL")
	private static final String GET_USER_PARAM = "select PRMVALUE "
			+ " from CON_ALERT_PRM where ALERTID = ? "
			+ " and PRMTYPE = ?";

	/**
	 * The join produces one row per pair of group and database, so a group assigned to three
	 * databases comes back in three rows.
	 */
	@Language("SQL")
	private static final String SQL_GET_ALERT_GROUPS_WITH_DB_ID_BY_ALERT_ID = "select DB_ID,ID,NAME from "
			+ "(select ID,NAME "
			+ "       from CON_ALERT_GROUP, CON_ALERT_GROUP_ALERTS "
			+ "       where ID=ALERT_GROUP_ID and ALERT_ID=?) G "
			+ "join CON_ALERT_GROUP_DBS on G.ID=CON_ALERT_GROUP_DBS.ALERT_GROUP_ID order by NAME";

	/**
	 * Get database alert definition
	 *
	 * @param alertId alert ID
	 * @return the alert definition
	 */
	@Nullable
	@Override
	public DatabaseAlert getDatabaseAlert(final int alertId) {

		LOGGER.trace("getDatabaseAlert(alertId = [{}])", alertId);

		// The extractor reads only the first row, and returns null when the alert ID does not
		// exist.
		return getJdbcTemplate().query(GET_ALERT_BY_ID, new Object[]{alertId}, (ResultSetExtractor<DatabaseAlert>) rs -> {

			if (rs.next()) {

				// The int columns FREQUENCY and TEMPLATEID are read with getInt, so a SQL NULL
				// there becomes 0.
				return new DatabaseAlert(
						alertId,
						rs.getString("ALERTNAME"),
						rs.getBoolean("ENABLED"),
						rs.getString("ALERTCOMMENT"),
						rs.getInt("FREQUENCY"),
						rs.getInt("TEMPLATEID"),
						AlertNotificationPolicy.parseValue(rs.getString("NOTIFYWHEN")),
						JdbcUtils.getInteger(rs, "EMAIL_TEMPLATE_ID")
				);
			}
			return null;
		});
	}

	/**
	 * Get all contacts associated with particular alert status
	 *
	 * @param alertId alert ID
	 * @return alert contacts
	 */
	@Override
	@SuppressWarnings("PMD.UseConcurrentHashMap")
	public Map<AlertStatus, AlertLevel> getAlertStatusContacts(final int alertId) {

		LOGGER.trace("getAlertStatusContacts(alertId = [{}])", alertId);

		// Keys are kept in enum declaration order, and each status holds at most one level.
		Map<AlertStatus, AlertLevel> statusContacts = new EnumMap<>(AlertStatus.class);

		getJdbcTemplate().query(
				GET_ALERT_STATUS_CONTACT_ASSIGNMENTS,
				new Object[]{alertId},
				(RowCallbackHandler) rs -> {

					// valueOf throws IllegalArgumentException if LEVELNAME is not exactly an
					// AlertStatus constant name. If two rows share a status, the later row
					// overwrites the earlier one.
					AlertStatus alertStatus = AlertStatus.valueOf(rs.getString("LEVELNAME"));

					statusContacts.put(alertStatus, new AlertLevel(alertStatus, JdbcUtils.getInteger(rs, "CONTACTID")));
				}
		);

		return statusContacts;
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

		// Columns are mapped by position, 1 for ID and 2 for NAME, so they must match the select
		// order in GET_DB_ASSIGNMENTS.
		return getJdbcTemplate().query(
				GET_DB_ASSIGNMENTS,
				new Object[]{alertId},
				(row, i) -> new AlertDatabaseInstance(row.getInt(1), row.getString(2))
		);
	}

	/**
	 * Get user parameter value from DB.
	 *
	 * @param alertId	alert ID
	 * @param parameterName parameter name
	 * @return user parameter value
	 */
	@Nullable
	@Override
	public String getUserParameterValue(final int alertId, final String parameterName) {

		LOGGER.trace("getUserParameterValue(alertId = [{}], parameterName = [{}])", alertId, parameterName);

		return getJdbcTemplate().query(
				GET_USER_PARAM,
				new Object[]{alertId, parameterName},
				(ResultSetExtractor<String>) rs -> {

					// If several rows match the same parameter type, only the first value the
					// database returns is used.
					if (rs.next()) {

						return rs.getString("PRMVALUE");
					}
					return null;
				}
		);
	}

	@NotNull
	@Override
	public Map<Integer, List<AlertGroup>> getAlertGroupsAssignedToDbByAlertId(final int alertId) {

		LOGGER.trace("getAlertGroupsAssignToDbByAlertId(alertId = [{}])", alertId);

		// A HashMap gives no key order, but each list keeps the name order from the SQL.
		Map<Integer, List<AlertGroup>> result = new HashMap<>();
		getJdbcTemplate().query(
				SQL_GET_ALERT_GROUPS_WITH_DB_ID_BY_ALERT_ID,
				new Object[]{alertId},
				(RowCallbackHandler) rs -> {

					Integer dbId = rs.getInt(1);
					// For example, rows (5,1,A), (7,1,A) and (5,2,B) produce {5=[A,B], 7=[A]}. A
					// NULL DB_ID is read as key 0.
					result.computeIfAbsent(dbId, k -> new ArrayList<>()).add(new AlertGroup(rs.getInt(2), rs.getString(3)));
				}
		);
		return result;
	}

}
