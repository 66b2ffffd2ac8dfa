/*
 * Splits the running group whenever the new event's status differs from the group's status, ending
 * the sealed group at the new event's date and keeping the group's from, count, emails and
 * acknowledge.
 */
package com.telletix.dpa.alert.status.utils;

import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.status.detail.domain.StatusEvent;
import com.telletix.dpa.alert.status.detail.domain.StatusEventDetail;

import org.jetbrains.annotations.NotNull;

public class StatusInterruptingEventHandler implements InterruptingEventHandler {

    @Override
    public boolean shouldSplit(@NotNull StatusEvent groupEvent, @NotNull StatusEvent newEvent) {
        return groupEvent.getDetail().getAlertStatus() != newEvent.getDetail().getAlertStatus();
    }

    @Override
    public SplitItems splitStatusEvent(@NotNull StatusEvent groupEvent, @NotNull StatusEvent newEvent) {
        StatusEvent sealedEvent = new StatusEvent(groupEvent.getEventDate(), groupEvent.getEventType(),
                new StatusEventDetail(groupEvent.getDetail().getAlertStatus(), groupEvent.getDetail().getFrom(),
                        newEvent.getEventDate(), groupEvent.getDetail().getCount(), groupEvent.getDetail().getEmails(),
                        groupEvent.getDetail().getAcknowledge()));

        // A non-NORMAL new status inherits the group's acknowledge, which may be null. A switch to
        // NORMAL keeps the new event's own acknowledge. Either way, newEvent's detail is changed
        // in place.
        if (newEvent.getDetail().getAlertStatus() != AlertStatus.NORMAL) {
            newEvent.getDetail().setAcknowledge(groupEvent.getDetail().getAcknowledge());
        }

        return new SplitItems(newEvent, sealedEvent);
    }
}
