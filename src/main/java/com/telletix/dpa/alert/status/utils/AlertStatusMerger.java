/*
 * Folds a stream of status events into merged intervals. Consecutive events with the same status
 * are combined, while a status change or an acknowledge inside the open interval closes it. accept
 * treats each event as later than the previous one. Callers feed every event through accept and
 * then call getMergedEvents once with the end time, which closes the open interval. State lives in
 * currentEvent (the open interval) and results (the closed ones), so one instance serves one
 * stream.
 */
package com.telletix.dpa.alert.status.utils;

import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.status.detail.domain.AcknowledgeEvent;
import com.telletix.dpa.alert.status.detail.domain.StatusEvent;
import com.telletix.dpa.alert.status.detail.domain.StatusEventDetail;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("checkstyle:DesignForExtension")
public class AlertStatusMerger {

    /**
     * Checked in order with the status handler first. A status change therefore wins, and the
     * acknowledge handler is not consulted for that pair.
     */
    private final List<InterruptingEventHandler> interruptingEventHandlers;
    /**
     * The open interval, which stays null until the first event arrives.
     */
    private StatusEvent currentEvent;

    private final List<StatusEvent> results = new ArrayList<>();

    public AlertStatusMerger(@Nullable List<AcknowledgeEvent> acknowledgeEvents) {
        interruptingEventHandlers = List.of(new StatusInterruptingEventHandler(),
                new AcknowledgeInterruptingEventHandler(acknowledgeEvents));
    }

    public void accept(@NotNull StatusEvent event) {
        if (currentEvent == null) {
            currentEvent = event;
        } else {

            // The first handler that asks for a split closes currentEvent into results, and the
            // new event becomes the open interval; no merge happens for that event.
            for (InterruptingEventHandler handler : interruptingEventHandlers) {
                if (handler.shouldSplit(currentEvent, event)) {
                    SplitItems splitItems = handler.splitStatusEvent(currentEvent, event);
                    results.add(splitItems.getSealedEvent());
                    currentEvent = splitItems.getNewEvent();
                    return;
                }
            }

            // Reached only when the status handler declined to split, which means the statuses are
            // equal. The status check in mergeStatusEvents cannot fire from here, though the event
            // type check still can.
            currentEvent = mergeStatusEvents(currentEvent, event);
        }
    }

    @NotNull
    public List<StatusEvent> getMergedEvents(@NotNull ZonedDateTime to) {
        // Each call appends the open interval again and returns the internal list, so call this
        // once, after the last accept.
        handleLastItem(to);

        return results;
    }

    private void handleLastItem(@NotNull ZonedDateTime lastItemTime) {
        if (currentEvent == null) {
            return; //happens when there is alert without any event
        } else {
            StatusEventDetail detail = currentEvent.getDetail();
            // Closes the open interval at lastItemTime, keeping its from, count, emails and
            // acknowledge.
            StatusEvent lastItem = new StatusEvent(currentEvent.getEventDate(), currentEvent.getEventType(),
                    new StatusEventDetail(detail.getAlertStatus(), detail.getFrom(),
                            lastItemTime, detail.getCount(), detail.getEmails(), detail.getAcknowledge()));
            results.add(lastItem);
        }
    }

    @NotNull
    private StatusEvent mergeStatusEvents(@NotNull StatusEvent beforeStatus, @NotNull StatusEvent laterStatus) {
        if (beforeStatus.getEventType() != laterStatus.getEventType()) {
            throw new IllegalArgumentException("Merge of different types is not supported.");
        }
        if (beforeStatus.getDetail().getAlertStatus() != laterStatus.getDetail().getAlertStatus()) {
            throw new IllegalArgumentException("Merge of different statuses is not supported.");
        }

        Map<AlertStatus, Set<String>> emailLevels = mergeEmails(beforeStatus, laterStatus);

        // Example: an interval starting at 10:00 with count 2, merged with a count-1 event at
        // 10:05, gives from 10:00 (the earlier event's date), to 10:05 and count 3. The earlier
        // acknowledge wins when both are set.
        return new StatusEvent(beforeStatus.getEventDate(), beforeStatus.getEventType(),
                new StatusEventDetail(beforeStatus.getDetail().getAlertStatus(), beforeStatus.getEventDate(),
                        laterStatus.getEventDate(),
                        beforeStatus.getDetail().getCount() + laterStatus.getDetail().getCount(), emailLevels,
                        beforeStatus.getDetail().getAcknowledge() == null ? laterStatus.getDetail().getAcknowledge()
                                : beforeStatus.getDetail().getAcknowledge()));
    }

    @NotNull
    private Map<AlertStatus, Set<String>> mergeEmails(@NotNull StatusEvent beforeStatus,
                                                      @NotNull StatusEvent laterStatus) {
        // A fresh EnumMap leaves both input maps unchanged. On a shared status key, a new HashSet
        // holds the union, so {a} and {a,b} become {a,b}.
        Map<AlertStatus, Set<String>> emailLevels = new EnumMap<>(AlertStatus.class);
        emailLevels.putAll(beforeStatus.getDetail().getEmails());
        laterStatus.getDetail().getEmails()
                .forEach((key, value) -> emailLevels.merge(key, value, (oldValue, newValue) -> {
                    Set<String> merged = new HashSet<>(oldValue);
                    merged.addAll(newValue);
                    return merged;
                }));
        return emailLevels;
    }
}
