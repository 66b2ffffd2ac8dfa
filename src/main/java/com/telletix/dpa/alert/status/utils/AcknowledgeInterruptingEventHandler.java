/*
 * Splits a running group of status events when an acknowledge event falls inside the group's time
 * span, and carries an ACKNOWLEDGE onto the event that starts the next group. Acknowledge events
 * are indexed by date once, at construction. shouldSplit and splitStatusEvent both recompute the
 * overlapping set from that index using the same window: from the group event's date, inclusive,
 * to the new event's date, exclusive. The sealed event is the group rebuilt with its end set to
 * the new event's date.
 */
package com.telletix.dpa.alert.status.utils;

import com.telletix.dpa.alert.domain.AcknowledgeType;
import com.telletix.dpa.alert.status.detail.domain.AcknowledgeEvent;
import com.telletix.dpa.alert.status.detail.domain.HistoryEvent;
import com.telletix.dpa.alert.status.detail.domain.StatusEvent;
import com.telletix.dpa.alert.status.detail.domain.StatusEventDetail;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AcknowledgeInterruptingEventHandler implements InterruptingEventHandler {

    /**
     * Keyed by event date, so two acknowledge events with the same date keep only the one that
     * comes later in the input list.
     */
    private final Map<ZonedDateTime, AcknowledgeEvent> acknowledges = new HashMap<>();

    /**
     * A null list leaves the map empty, so shouldSplit then always returns false.
     */
    public AcknowledgeInterruptingEventHandler(@Nullable List<AcknowledgeEvent> acknowledgeEvents) {
        if (acknowledgeEvents != null) {
            acknowledgeEvents.forEach(acknowledgeEvent -> acknowledges.put(acknowledgeEvent.getEventDate(),
                    acknowledgeEvent));
        }
    }

    //event dates between from and to are considered as interrupting interval
    @Override
    public boolean shouldSplit(@NotNull StatusEvent groupEvent, @NotNull StatusEvent newEvent) {
        List<AcknowledgeEvent> intervals = getOverlappingEvents(groupEvent, newEvent);
        return !intervals.isEmpty();
    }

    @Override
    public SplitItems splitStatusEvent(@NotNull StatusEvent groupEvent, @NotNull StatusEvent newEvent) {
        List<AcknowledgeEvent> intervals = getOverlappingEvents(groupEvent, newEvent);
        AcknowledgeEvent lastAcknowledgeEvent = getLastAcknowledgeEvent(intervals);

        // Only the latest overlapping acknowledge counts, and only if its type is ACKNOWLEDGE;
        // otherwise newEvent keeps whatever acknowledge it already had. This changes newEvent's
        // detail in place.
        if (lastAcknowledgeEvent != null
            && lastAcknowledgeEvent.getDetail().getAcknowledge() == AcknowledgeType.ACKNOWLEDGE) {
            newEvent.getDetail().setAcknowledge(lastAcknowledgeEvent.getDetail());
        }
        // Rebuilds the group with its end set to newEvent's date. The from, count, emails and
        // acknowledge values are taken from the group unchanged.
        StatusEvent sealedEvent = new StatusEvent(groupEvent.getEventDate(), groupEvent.getEventType(),
                new StatusEventDetail(groupEvent.getDetail().getAlertStatus(), groupEvent.getDetail().getFrom(),
                        newEvent.getEventDate(), groupEvent.getDetail().getCount(), groupEvent.getDetail().getEmails(),
                        groupEvent.getDetail().getAcknowledge()));

        return new SplitItems(newEvent, sealedEvent);
    }

    @Nullable
    private AcknowledgeEvent getLastAcknowledgeEvent(@NotNull Collection<AcknowledgeEvent> intervals) {
        // Returns null for an empty collection.
        return intervals.stream().max(Comparator.comparing(HistoryEvent::getEventDate)).orElse(null);
    }

    private List<AcknowledgeEvent> getOverlappingEvents(@NotNull StatusEvent groupEvent,
                                                        @NotNull StatusEvent newEvent) {
        ZonedDateTime to = newEvent.getEventDate();
        ZonedDateTime from = groupEvent.getEventDate();
        return acknowledges
                .entrySet()
                .stream()
                .filter(entry -> overlaps(entry.getKey(), from, to))
                .map(Map.Entry::getValue)
                .collect(Collectors.toUnmodifiableList());
    }

    private boolean overlaps(ZonedDateTime timestamp, ZonedDateTime from, ZonedDateTime to) {
        // Example: with from 10:00 and to 10:05, an acknowledge at 10:00 or 10:03 overlaps, but
        // one at 10:05 does not, so it is left for the next window.
        return timestamp.isEqual(from) || (timestamp.isAfter(from) && timestamp.isBefore(to));
    }
}
