/*
 * Serves alert status reads and acknowledgements, checking the current user's view or manage
 * rights through UserPermissionService around each AlertStatusDao call. Current statuses go
 * through a permission filter and then a running-monitor filter. Event history turns raw status
 * rows and acknowledgement rows into events and merges them with AlertStatusMerger up to the
 * clock's current time. Unless all rows are requested, that history is capped near the 200 newest
 * events. Result-history reads pick the DAO query by the alert definition's return type, and
 * acknowledging writes through the DAO, then audits, then publishes an event, in that order.
 */
package com.telletix.dpa.alert.status;

import com.zaltadex.idc.core.time.ClockService;
import com.zaltadex.iwc.database.MonitoredInstanceInfo;
import com.telletix.dpa.alert.definition.AlertDefinitionFactory;
import com.telletix.dpa.alert.definition.domain.AlertDefinition;
import com.telletix.dpa.alert.domain.AcknowledgeDetail;
import com.telletix.dpa.alert.domain.AcknowledgeType;
import com.telletix.dpa.alert.domain.AlertDatabaseInstance;
import com.telletix.dpa.alert.domain.AlertReturnType;
import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.domain.result.MultiResultValue;
import com.telletix.dpa.alert.domain.result.SingleResultValue;
import com.telletix.dpa.alert.exceptions.AlertPermissionException;
import com.telletix.dpa.alert.messaging.AlertAcknowledgeEvent;
import com.telletix.dpa.alert.status.acknowledge.domain.AcknowledgeStatusDetail;
import com.telletix.dpa.alert.status.current.domain.AlertCurrentStatus;
import com.telletix.dpa.alert.status.dao.AlertStatusDao;
import com.telletix.dpa.alert.status.detail.domain.AcknowledgeEvent;
import com.telletix.dpa.alert.status.detail.domain.AlertStatusHistoryDetail;
import com.telletix.dpa.alert.status.detail.domain.HistoryEvent;
import com.telletix.dpa.alert.status.detail.domain.HistoryEventType;
import com.telletix.dpa.alert.status.detail.domain.HistoryEvents;
import com.telletix.dpa.alert.status.detail.domain.StatusEvent;
import com.telletix.dpa.alert.status.detail.domain.StatusEventDetail;
import com.telletix.dpa.alert.status.domain.AlertStatusCounts;
import com.telletix.dpa.alert.status.domain.AlertStatusDetail;
import com.telletix.dpa.alert.status.result.domain.MultiResultHistory;
import com.telletix.dpa.alert.status.result.domain.SingleResultHistory;
import com.telletix.dpa.alert.status.utils.AlertStatusMerger;
import com.telletix.dpa.auditing.domain.AuditActivityType;
import com.telletix.dpa.auditing.domain.AuditEvent;
import com.telletix.dpa.auditing.service.AuditService;
import com.telletix.dpa.core.messaging.MessagePublisher;
import com.telletix.dpa.core.user.permission.UserPermissionService;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Internal logic implementation for methods to read alert statuses.
 */
public class AlertStatusServiceImpl implements AlertStatusService {

	private static final Logger LOGGER = LoggerFactory.getLogger(AlertStatusServiceImpl.class);

	/** Limit of records that will be fetched if fetchAllRows parameter is false. */
	private static final int LIMIT_TO_FETCH = 200;

	private final AlertStatusDao alertStatusDao;
	private final AlertDefinitionFactory alertDefinitionFactory;
	private final AuditService auditService;
	private final MessagePublisher<AlertAcknowledgeEvent> messagePublisher;
	private final UserPermissionService userPermissionService;
	/**
	 * Used only to drop statuses whose database monitor is not running; demo mode skips that
	 * check.
	 */
	private final MonitoredInstanceInfo monitoredInstanceInfo;
	private final ClockService clockService;

	public AlertStatusServiceImpl(AlertDefinitionFactory alertDefinitionFactory, AlertStatusDao alertStatusDao,
								  MessagePublisher<AlertAcknowledgeEvent> messagePublisher, AuditService auditService,
								  UserPermissionService userPermissionService, MonitoredInstanceInfo monitoredInstanceInfo,
								  ClockService clockService) {
		this.alertStatusDao = alertStatusDao;
		this.alertDefinitionFactory = alertDefinitionFactory;
		this.messagePublisher = messagePublisher;
		this.auditService = auditService;
		this.userPermissionService = userPermissionService;
		this.monitoredInstanceInfo = monitoredInstanceInfo;
		this.clockService = clockService;
	}

	@Override
	@NotNull
	public List<AlertCurrentStatus> getCurrentAlertStatuses() {
		LOGGER.trace("getCurrentAlertStatuses()");

		// The permission filter runs first and throws AlertPermissionException for a
		// non-administrator with no viewable database, so such a user gets an exception rather
		// than an empty list.
		return filterOnlyActiveMonitors(
				filterStatusesByUserPermission(alertStatusDao.getAlertStatuses())
		);
	}

	@Override
	@NotNull
	public List<AlertCurrentStatus> getCurrentAlertStatuses(@Nullable Set<Integer> databaseIds, @Nullable Set<AlertStatus> statuses) {
		// A null or empty set disables that filter; for example statuses = null and databaseIds =
		// {3} returns every permitted, running status of database 3.
		Predicate<AlertCurrentStatus> statusFilter = CollectionUtils.isEmpty(statuses) ? s -> true : s -> statuses.contains(s.getStatus());

		Predicate<AlertCurrentStatus> dbFilter = CollectionUtils.isEmpty(databaseIds) ? db -> true : db -> databaseIds.contains(db.getDatabaseInstance().getDbId());

		// Built on the no-argument overload, so permission and running-monitor filtering are
		// already applied before these two filters.
		return getCurrentAlertStatuses()
				.stream()
				.filter(dbFilter)
				.filter(statusFilter)
				.collect(Collectors.toUnmodifiableList());
	}

	@Override
	@Nullable
	public AlertStatusDetail getAlertStatusDetail(int alertId, int dbId) {
		LOGGER.trace("getAlertStatusDetail(alertId = [{}], dbId = [{}])", alertId, dbId);

		// IDs are validated before permissions here, so a negative ID fails with
		// IllegalArgumentException whatever the user's rights; null is returned when the DAO finds
		// no detail.
		if (alertId < 0 || dbId < 0)
			throw new IllegalArgumentException("Invalid alert or database ID.");

		if (!userPermissionService.canViewAlerts(dbId))
			throw new AlertPermissionException("User does not have sufficient permissions to view alerts.");
		
		return alertStatusDao.getAlertStatusDetail(alertId, dbId);
	}

	@Override
	@Nullable
	public AlertDefinition getAlertDefinition(int alertId) {
		LOGGER.trace("getAlertDefinition(alertId = [{}])", alertId);

		if (alertId < 0)
			throw new IllegalArgumentException("Invalid alert ID.");

		// The definition's database assignments are reduced to databases the user may view; a null
		// definition from the factory passes through unchanged.
		AlertDefinition alertDefinition = sanitizeAssociatedInstances(alertDefinitionFactory.getAlertDefinition(alertId));

		// A non-rule-based definition left with no assignments counts as not viewable, while a
		// rule-based one is returned even with an empty list.
		if (alertDefinition != null &&
				!alertDefinition.isRuleBased() && alertDefinition.getDatabaseAssignments().isEmpty()
		)
			throw new AlertPermissionException("User does not have sufficient permissions to view alerts for any of instances.");

		return alertDefinition;
	}

	@Override
	@NotNull
	public HistoryEvents getAlertEventHistory(int alertId, int dbId, boolean fetchAllRows) {
		LOGGER.trace("getAlertEventHistory(alertId = [{}], dbId = [{}], fetchAllRows = [{}])", alertId, dbId, fetchAllRows);

		if (!userPermissionService.canViewAlerts(dbId))
			throw new AlertPermissionException("User does not have sufficient permissions to view alerts.");

		// Captured before the queries and passed to getMergedEvents, where it serves as the end
		// time for merging status events.
		final ZonedDateTime to = clockService.getZonedDateTime();
		//Get all statuses from DB and merge them together with the acknowledge history.
		final List<AlertStatusHistoryDetail> alertDetailsHistory = alertStatusDao.getAlertStatusHistoryDetails(alertId, dbId);
		// Each status row becomes a single-occurrence event whose start and end are both its event
		// date; the merger then combines these.
		final List<StatusEvent> rawAlertStatusHistory = getRawAlertStatusHistory(alertDetailsHistory);
		final List<AcknowledgeDetail> acknowledgeHistory = alertStatusDao.getAlertAcknowledgeHistory(alertId, dbId);
		final List<AcknowledgeEvent> acknowledgeHistoryEvents = getAcknowledgeHistoryEvents(acknowledgeHistory);
		final AlertStatusMerger merger = new AlertStatusMerger(acknowledgeHistoryEvents);


		// Raw status events are fed to the merger in the order the DAO returned them, and the
		// merger already holds the acknowledgement events.
		rawAlertStatusHistory.forEach(merger::accept);

		final List<StatusEvent> mergedEvents = merger.getMergedEvents(to);

		// Counts merged status events plus acknowledgements; for example 150 + 60 = 210 exceeds
		// 200, so without fetchAllRows the list is truncated, though 210 is still reported as the
		// total.
		int allEventsTotalCount = mergedEvents.size() + acknowledgeHistoryEvents.size();
		return fetchAllRows || allEventsTotalCount <= LIMIT_TO_FETCH ? new HistoryEvents(allEventsTotalCount, acknowledgeHistoryEvents, mergedEvents) :
				limitFetchedEvents(mergedEvents, acknowledgeHistoryEvents);
	}

	@Override
	@NotNull
	public SingleResultHistory getAlertSingleResultHistory(@NotNull ZonedDateTime from, @NotNull ZonedDateTime to, int alertId, int dbId, boolean fetchAllRows) {

		LOGGER.trace("getAlertSingleResultHistory(from = [{}], to = [{}], alertId = [{}], dbId = [{}], fetchAllRows = [{}])",
				from, to, alertId, dbId, fetchAllRows);

		if (!userPermissionService.canViewAlerts(dbId))
			throw new AlertPermissionException("User does not have sufficient permissions to view alerts.");

		// Besides returning null for an unknown ID, this call throws AlertPermissionException when
		// the user can view none of a non-rule-based alert's databases.
		final AlertDefinition alertDefinition = getAlertDefinition(alertId);
		if (alertDefinition == null)
			throw new IllegalArgumentException("Invalid Alert ID");

		// The return type decides which typed result query runs; fetchAllRows is handed to the DAO
		// unchanged.
		final AlertReturnType returnType = alertDefinition.getExecutable().getReturnValue().getReturnType();

		final List<? extends SingleResultValue<? extends Serializable>> results;
		switch (returnType) {
			case BOOLEAN:
				results = alertStatusDao.getSingleBooleanResults(from, to, alertId, dbId, fetchAllRows);
				break;
			case NUMERIC:
				results = alertStatusDao.getSingleNumericResults(from, to, alertId, dbId, fetchAllRows);
				break;
			case STATUS:
				results = alertStatusDao.getSingleAlertStatusResults(from, to, alertId, dbId, fetchAllRows);
				break;
			case ALARM_LEVEL:
				results = alertStatusDao.getSingleAlarmLevelResults(from, to, alertId, dbId, fetchAllRows);
				break;
			default:
				throw new IllegalStateException("Unknown return type: " + returnType);
		}

		return new SingleResultHistory(returnType, results);
	}

	@Override
	@NotNull
	public MultiResultHistory getAlertMultiResultHistory(@NotNull ZonedDateTime from, @NotNull ZonedDateTime to, int alertId, int dbId, boolean fetchAllRows) {

		LOGGER.trace("getAlertMultiResultHistory(from = [{}], to = [{}], alertId = [{}], dbId = [{}], loadAll = [{}])",
				from, to, alertId, dbId, fetchAllRows);

		// Same permission and definition checks as the single-result history; only the DAO queries
		// and the final sort differ.
		if (!userPermissionService.canViewAlerts(dbId))
			throw new AlertPermissionException("User does not have sufficient permissions to view alerts.");

		final AlertDefinition alertDefinition = getAlertDefinition(alertId);
		if (alertDefinition == null)
			throw new IllegalArgumentException("Invalid Alert ID");

		final AlertReturnType returnType = alertDefinition.getExecutable().getReturnValue().getReturnType();

		final List<? extends MultiResultValue<? extends Serializable>> results;
		switch (returnType) {
			case BOOLEAN:
				results = alertStatusDao.getMultiBooleanResults(from, to, alertId, dbId, fetchAllRows);
				break;
			case NUMERIC:
				results = alertStatusDao.getMultiNumericResults(from, to, alertId, dbId, fetchAllRows);
				break;
			case STATUS:
				results = alertStatusDao.getMultiAlertStatusResults(from, to, alertId, dbId, fetchAllRows);
				break;
			case ALARM_LEVEL:
				results = alertStatusDao.getMultiAlarmLevelResults(from, to, alertId, dbId, fetchAllRows);
				break;
			default:
				throw new IllegalStateException("Unknown return type: " + returnType);
		}

		// newest results first
		results.sort(Comparator.comparing((MultiResultValue<? extends Serializable> r) -> r.getActionDate()).reversed());

		return new MultiResultHistory(returnType, results);
	}

	@Override
	@NotNull
	public AcknowledgeDetail acknowledge(int alertId, int dbId, @Nullable AcknowledgeType acknowledgeType, @Nullable String note, @Nullable String user)
			throws AlertAlreadyAcknowledgedException {

		LOGGER.trace("acknowledge(alertId = [{}], dbId = [{}], acknowledgeType = [{}], note = [{}], user = [{}])",
				alertId, dbId, acknowledgeType, note, user);

		// Requires manage permission, not view, and it is checked before the argument validation
		// below.
		if (!userPermissionService.canManageAlerts(dbId))
			throw new AlertPermissionException("User does not have sufficient permissions to manage alerts.");

		if (alertId < 0 || dbId < 0)
			throw new IllegalArgumentException("Invalid alert or database ID.");

		// Notes of up to 250 characters are accepted, and a null note is allowed.
		if (note != null && note.length() > 250) {
			throw new IllegalArgumentException("Note has invalid length.");
		}

		if (acknowledgeType == null) {
			throw new IllegalArgumentException("AcknowledgeType cannot be null.");
		}

		final AcknowledgeStatusDetail detail = alertStatusDao.acknowledge(alertId, dbId, acknowledgeType, note, user);
		// The audit type comes from the acknowledge state the DAO stored and returned, not
		// directly from the acknowledgeType argument.
		final AuditActivityType auditactivityType = detail.getDetail().getAcknowledge() == AcknowledgeType.ACKNOWLEDGE
				? AuditActivityType.ALERT_ACKNOWLEDGED
				: AuditActivityType.ALERT_UNACKNOWLEDGED;

		// A null user on the stored detail marks the action as automation; otherwise it is audited
		// as a user event, with the database ID as entity.
		final AuditEvent.Builder builder = detail.getDetail().getUser() == null
				? AuditEvent.automationEventBuilder(auditactivityType)
				: AuditEvent.userEventBuilder(auditactivityType);
		// Auditing runs before publishing, so if auditing throws, no event is published even
		// though the DAO has already recorded the acknowledgement.
		auditService.auditEvent(builder.setEntityId(dbId)
				.setDescription("Alert ID: " + alertId + "; Note: " + detail.getDetail().getNote())
				.build());

		// The event carries the alert status returned together with the acknowledgement, so
		// listeners get the status and the detail in one message.
		final AlertAcknowledgeEvent acknowledgeEvent = new AlertAcknowledgeEvent(
				alertId, dbId, detail.getStatus(), detail.getDetail());

		messagePublisher.publish(acknowledgeEvent);

		return detail.getDetail();
	}

	@Override
	@NotNull
	public AlertStatusCounts getCountOfDatabaseAlertStatuses(int dbId) {
		LOGGER.trace("getCountOfDatabaseAlertStatuses(dbId = [{}])", dbId);

		// Unlike the other reads, missing view permission yields an empty counts object instead of
		// an exception.
		final boolean canViewAlerts = userPermissionService.canViewAlerts(dbId);

		if (canViewAlerts)
			return alertStatusDao.getCountsOfAllAlertStatuses(dbId);
		else
			return new AlertStatusCounts();
	}

	private List<AlertCurrentStatus> filterOnlyActiveMonitors(@NotNull List<AlertCurrentStatus> statuses) {
		// In demo mode every status is kept, whether or not its monitor is running.
		if (isDemoMode()) {
			return statuses;
		}
		return statuses
				.stream()
				.filter(alertCurrentStatus -> monitoredInstanceInfo.isMonitorRunning(alertCurrentStatus.getDatabaseInstance().getDbId()))
				.collect(Collectors.toUnmodifiableList());
	}

	private List<AlertCurrentStatus> filterStatusesByUserPermission(@NotNull List<AlertCurrentStatus> statuses) {
		// Administrators see all statuses; everyone else sees only databases in their view set.
		if (userPermissionService.isAdministrator())
			return statuses;

		final Set<Integer> dbPermissions = userPermissionService.getViewPermissionsDatabases();

		if (dbPermissions.isEmpty())
			throw new AlertPermissionException("User does not have a permission to view alerts for any database.");

		return statuses
				.stream()
				.filter(alertCurrentStatus -> dbPermissions.contains(alertCurrentStatus.getDatabaseInstance().getDbId()))
				.collect(Collectors.toUnmodifiableList());
	}

	/**
	 * Creates {@link AcknowledgeEvent} from the {@link List} of {@link AcknowledgeDetail}
	 *
	 * @param acknowledges {@link List} of {@link AcknowledgeDetail}. Cannot be null.
	 * @return {@link List} of {@link AcknowledgeEvent}.
	 * @throws NullPointerException If {@code acknowledges} is {@code null}.
	 */
	@NotNull
	private List<AcknowledgeEvent> getAcknowledgeHistoryEvents(@NotNull List<AcknowledgeDetail> acknowledges) {
		// Each acknowledgement's own date-time becomes the event date used for ordering and
		// limiting.
		return acknowledges.stream()
				.map(acknowledge -> new AcknowledgeEvent(acknowledge.getDateTime(), HistoryEventType.ACKNOWLEDGEMENT, acknowledge))
				.collect(Collectors.toUnmodifiableList());
	}

	/**
	 * Creates {@link StatusEvent} from the {@link List} of {@link AlertStatusHistoryDetail}.
	 * Sets start and end date of every {@link StatusEvent} to eventDate.
	 *
	 * @param statusHistoryDetails {@link List} of {@link AlertStatusHistoryDetail}. Cannot be null.
	 * @return {@link List} of {@link StatusEvent}.
	 * @throws NullPointerException If {@code statusHistoryDetails} is {@code null}.
	 */
	@NotNull
	private List<StatusEvent> getRawAlertStatusHistory(@NotNull List<AlertStatusHistoryDetail> statusHistoryDetails) {
		// Start and end both take the event date, the count is 1 and the last detail argument is
		// null; the merger builds the spans from these.
		return statusHistoryDetails.stream()
				.map(detail -> new StatusEvent(detail.getEventDate(),
						HistoryEventType.STATUS,
						new StatusEventDetail(detail.getAlertStatus(),
								detail.getEventDate(),
								detail.getEventDate(),
								1,
								detail.getRecipients(),
								null)))
				.collect(Collectors.toUnmodifiableList());
	}

	/**
	 * Removes DatabaseInstances from AlertDefinition.DatabaseAssignments set which user doesn't have permissions to see.
	 *
	 * @param definition - AlertDefinition which should be sanitized
	 * @return new AlertDefinition with DatabaseAssignments allowed for the user only
	 */
	private AlertDefinition sanitizeAssociatedInstances(AlertDefinition definition) {
		if (definition == null)
			return null;

		// Assignments are filtered against the user's view set, with no separate administrator
		// case in this method.
		final Set<Integer> viewPermissionsDatabases = userPermissionService.getViewPermissionsDatabases();
		List<AlertDatabaseInstance> sanitizedInstances = definition.getDatabaseAssignments().stream()
				.filter(dbInstance -> viewPermissionsDatabases.contains(dbInstance.getDbId()))
				.collect(Collectors.toUnmodifiableList());

		// The returned definition is built through the copy builder with the filtered assignment
		// list.
		return AlertDefinition.copy(definition).withDatabaseAssignments(sanitizedInstances).build();
	}

	private HistoryEvents limitFetchedEvents(List<StatusEvent> mergedStatusEvents, List<AcknowledgeEvent> acknowledgeHistoryEvents) {
		List<HistoryEvent> historyEvents = new ArrayList<>();
		historyEvents.addAll(mergedStatusEvents);
		historyEvents.addAll(acknowledgeHistoryEvents);
		// Unreachable from getAlertEventHistory, which calls this only when more than 200 events
		// exist.
		if (historyEvents.isEmpty()) throw new IllegalArgumentException("Arguments cannot be empty lists.");
		// Sorted newest first across both event kinds so the cut-off date covers status and
		// acknowledgement events together.
		historyEvents.sort(Comparator.comparing(HistoryEvent::getEventDate).reversed());

		// With more than 200 events, index 200 is the 201st newest; for 210 events it picks the
		// 201st, and only events strictly newer than it are kept. Events sharing its exact date
		// are dropped too, so fewer than 200 may remain.
		HistoryEvent firstEventAfterLimit = historyEvents.get(Math.min(historyEvents.size(), LIMIT_TO_FETCH));

		// The total stays the full count before truncation, so callers can tell how many events
		// were left out.
		return new HistoryEvents(mergedStatusEvents.size() + acknowledgeHistoryEvents.size(),
				acknowledgeHistoryEvents
				.stream()
				.filter(e -> e.getEventDate().isAfter(firstEventAfterLimit.getEventDate()))
				.collect(Collectors.toUnmodifiableList()),
				mergedStatusEvents
				.stream()
				.filter(e -> e.getEventDate().isAfter(firstEventAfterLimit.getEventDate()))
				.collect(Collectors.toUnmodifiableList())
		);
	}

	private boolean isDemoMode() {
		// Boolean.getBoolean reads a JVM system property and is true only when its value equals
		// "true", ignoring case.
		return Boolean.getBoolean("com.zaltadex.ignite.demoMode");
	}

}
