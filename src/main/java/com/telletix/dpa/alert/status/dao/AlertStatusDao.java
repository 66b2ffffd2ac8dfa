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

    @Nullable
    AlertStatusDetail getAlertStatusDetail(int alertId, int monitoredObjectId);

    @NotNull
    List<AlertStatusHistoryDetail> getAlertStatusHistoryDetails(int monitoredObjectId, int alertId);

    @NotNull
    List<AcknowledgeDetail> getAlertAcknowledgeHistory(int monitoredObjectId, int alertId);

    @NotNull
    List<SingleResultValue<Boolean>> getSingleBooleanResults(@NotNull ZonedDateTime from, @NotNull ZonedDateTime to,
                                                             int monitoredObjectId, int alertId, boolean skipDiscarded);

    @NotNull
    List<SingleResultValue<Double>> getSingleNumericResults(@NotNull ZonedDateTime from, @NotNull ZonedDateTime to,
                                                            int monitoredObjectId, int alertId, boolean skipDiscarded);

    @NotNull
    List<SingleResultValue<AlertStatus>> getSingleAlertStatusResults(@NotNull ZonedDateTime from,
                                                                     @NotNull ZonedDateTime to,
                                                                     int monitoredObjectId, int alertId,
                                                                     boolean skipDiscarded);

    @NotNull
    List<SingleResultValue<AlarmLevel>> getSingleAlarmLevelResults(@NotNull ZonedDateTime from,
                                                                   @NotNull ZonedDateTime to,
                                                                   int monitoredObjectId, int alertId, boolean skipDiscarded);


    @NotNull
    List<MultiResultValue<Boolean>> getMultiBooleanResults(@NotNull ZonedDateTime from, @NotNull ZonedDateTime to,
                                                            int monitoredObjectId, int alertId, boolean skipDiscarded);

    @NotNull
    List<MultiResultValue<Double>> getMultiNumericResults(@NotNull ZonedDateTime from, @NotNull ZonedDateTime to,
                                                                   int monitoredObjectId, int alertId, boolean skipDiscarded);

    @NotNull
    List<MultiResultValue<AlertStatus>> getMultiAlertStatusResults(@NotNull ZonedDateTime from,
                                                                     @NotNull ZonedDateTime to,
                                                                     int monitoredObjectId, int alertId,
                                                                     boolean skipDiscarded);

    @NotNull
    List<MultiResultValue<AlarmLevel>> getMultiAlarmLevelResults(@NotNull ZonedDateTime from,
                                                                   @NotNull ZonedDateTime to,
                                                                   int monitoredObjectId, int alertId, boolean skipDiscarded);

    @NotNull
    AcknowledgeStatusDetail acknowledge(int monitoredObjectId, int alertId, @NotNull AcknowledgeType result,
                                        @Nullable String acknowledgeNote,
                                        @Nullable String userName) throws AlertAlreadyAcknowledgedException;

    @NotNull
    AlertStatusCounts getCountsOfAllAlertStatuses(int monitoredObjectId);
}
