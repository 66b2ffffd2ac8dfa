/*
 * Declares the data-access contract for alert status data: current statuses, per-alert detail,
 * status history, acknowledge history, time-ranged result series, an acknowledge write and status
 * counts. Every method except the detail lookup is annotated to return a non-null list or object,
 * so callers can iterate results without null checks. The result methods come in single and multi
 * pairs over four value types (Boolean, Double, AlertStatus, AlarmLevel). All of them share the
 * same from, to, alertId, dbId and fetchAllRows parameters. Implementations choose the query
 * mechanics, and the interface fixes only return shapes, nullness and the declared exception.
 */
package com.telletix.dpa.alert.status.dao;

import com.telletix.dpa.alert.domain.AcknowledgeDetail;
import com.telletix.dpa.alert.domain.AcknowledgeType;
import com.telletix.dpa.alert.domain.AlarmLevel;
import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.domain.result.MultiResultValue;
import com.telletix.dpa.alert.domain.result.SingleResultValue;
import com.telletix.dpa.alert.status.AlertAlreadyAcknowledgedException;
import com.telletix.dpa.alert.status.acknowledge.domain.AcknowledgeStatusDetail;
import com.telletix.dpa.alert.status.current.domain.AlertCurrentStatus;
import com.telletix.dpa.alert.status.detail.domain.AlertStatusHistoryDetail;
import com.telletix.dpa.alert.status.domain.AlertStatusCounts;
import com.telletix.dpa.alert.status.domain.AlertStatusDetail;

import java.time.ZonedDateTime;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AlertStatusDao {

    @NotNull
    List<AlertCurrentStatus> getAlertStatuses();

    /**
     * The only query annotated Nullable, so callers must check the returned detail for null before
     * using it.
     */
    @Nullable
    AlertStatusDetail getAlertStatusDetail(int alertId, int dbId);

    @NotNull
    List<AlertStatusHistoryDetail> getAlertStatusHistoryDetails(int alertId, int dbId);

    @NotNull
    List<AcknowledgeDetail> getAlertAcknowledgeHistory(int alertId, int dbId);

    /**
     * from and to bound the time window and must not be null. The meaning of fetchAllRows is left
     * to the implementation.
     */
    @NotNull
    List<SingleResultValue<Boolean>> getSingleBooleanResults(@NotNull ZonedDateTime from, @NotNull ZonedDateTime to,
                                                             int alertId, int dbId, boolean fetchAllRows);

    @NotNull
    List<SingleResultValue<Double>> getSingleNumericResults(@NotNull ZonedDateTime from, @NotNull ZonedDateTime to,
                                                            int alertId, int dbId, boolean fetchAllRows);

    @NotNull
    List<SingleResultValue<AlertStatus>> getSingleAlertStatusResults(@NotNull ZonedDateTime from,
                                                                     @NotNull ZonedDateTime to,
                                                                     int alertId, int dbId,
                                                                     boolean fetchAllRows);

    @NotNull
    List<SingleResultValue<AlarmLevel>> getSingleAlarmLevelResults(@NotNull ZonedDateTime from,
                                                                   @NotNull ZonedDateTime to,
                                                                   int alertId, int dbId, boolean fetchAllRows);


    /**
     * The multi variants mirror the single ones above parameter for parameter and differ only in
     * returning MultiResultValue elements.
     */
    @NotNull
    List<MultiResultValue<Boolean>> getMultiBooleanResults(@NotNull ZonedDateTime from, @NotNull ZonedDateTime to,
                                                            int alertId, int dbId, boolean fetchAllRows);

    @NotNull
    List<MultiResultValue<Double>> getMultiNumericResults(@NotNull ZonedDateTime from, @NotNull ZonedDateTime to,
                                                                   int alertId, int dbId, boolean fetchAllRows);

    @NotNull
    List<MultiResultValue<AlertStatus>> getMultiAlertStatusResults(@NotNull ZonedDateTime from,
                                                                     @NotNull ZonedDateTime to,
                                                                     int alertId, int dbId,
                                                                     boolean fetchAllRows);

    @NotNull
    List<MultiResultValue<AlarmLevel>> getMultiAlarmLevelResults(@NotNull ZonedDateTime from,
                                                                   @NotNull ZonedDateTime to,
                                                                   int alertId, int dbId, boolean fetchAllRows);

    /**
     * The only write operation here. It declares AlertAlreadyAcknowledgedException, so callers
     * must handle that case. acknowledgeType is required, while note and user may be null.
     */
    @NotNull
    AcknowledgeStatusDetail acknowledge(int alertId, int dbId, @NotNull AcknowledgeType acknowledgeType,
                                        @Nullable String note,
                                        @Nullable String user) throws AlertAlreadyAcknowledgedException;

    /**
     * Takes only dbId, unlike the per-alert methods, and must return a non-null counts object.
     */
    @NotNull
    AlertStatusCounts getCountsOfAllAlertStatuses(int dbId);
}
