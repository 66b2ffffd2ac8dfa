/*
 * Emails an alert level's active email contacts when an alert is acknowledged or unacknowledged.
 * onEvent looks up the alert definition by the event's alert id and picks the level that matches
 * the event's status. It then keeps only active email contacts, and stops with a log entry if any
 * of these steps yields nothing. buildMessage fills the subject and body templates through
 * StrSubstitutor and wraps them in a message tagged with the current correlation id. The five
 * collaborators are set once in the constructor, and the service keeps no other state.
 */
package com.telletix.dpa.alert.notification.email.acknowledge;

import com.telletix.dpa.alert.definition.AlertDefinitionFactory;
import com.telletix.dpa.alert.definition.domain.AlertDefinition;
import com.telletix.dpa.alert.domain.AcknowledgeDetail;
import com.telletix.dpa.alert.domain.AcknowledgeType;
import com.telletix.dpa.alert.domain.AlertDatabaseInstance;
import com.telletix.dpa.alert.domain.AlertLevel;
import com.telletix.dpa.alert.messaging.AlertAcknowledgeEvent;
import com.telletix.dpa.contact.management.ContactManagementService;
import com.telletix.dpa.contact.management.domain.ContactStatus;
import com.telletix.dpa.contact.management.domain.ContactType;
import com.telletix.dpa.contact.management.email.domain.EmailContact;
import com.telletix.dpa.core.messaging.CorrelationIdProvider;
import com.telletix.dpa.core.messaging.EventListener;
import com.telletix.dpa.link.DpaLink;
import com.telletix.dpa.link.DpaLinkService;
import com.telletix.dpa.notification.email.DefaultEmailMessage;
import com.telletix.dpa.notification.email.EmailMessage;
import com.telletix.dpa.notification.email.EmailService;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcknowledgeAlertEmailNotificationService implements EventListener<AlertAcknowledgeEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AcknowledgeAlertEmailNotificationService.class);
    /**
     * Each ${...} placeholder is replaced by StrSubstitutor from the map built in buildMessage, so
     * template keys and map keys must match exactly or the raw placeholder text stays in the
     * email.
     */
    private static final String EMAIL_SUBJECT =
            "DPA Alert ${acknowledge.type}: ${alert.name} (${database.name}) - ${alert.severity}";
    /**
     * The note placeholder receives either an empty string or a full "Note: ...\n" line, so the
     * optional text carries its own label and line break.
     */
    private static final String EMAIL_BODY = "Alert name: ${alert.name}\n"
                                             + "Alert Status: ${alert.severity}\n"
                                             + "Performed by: ${acknowledge.user}\n"
                                             + "${acknowledge.note}\n" // Optional message e.g. "Note: My note."
                                             + "View Alert History Details: ${alert.links.history}";

    /**
     * Used as the database name when none of the definition's database assignments has the event's
     * db id.
     */
    private static final String UNKNOWN_DB_NAME = "[unknown]";
    /**
     * Shown as the performer when the acknowledge detail carries no user.
     */
    private static final String SYSTEM_UNACKNOWLEDGE = "Unacknowledged automatically";
    private static final String ACKNOWLEDGE = "Acknowledged";
    /**
     * Any acknowledge type other than ACKNOWLEDGE is labelled with this text in the subject.
     */
    private static final String UNACKNOWLEDGE = "Unacknowledged";

    private final EmailService emailService;
    private final AlertDefinitionFactory alertDefinitionFactory;
    private final DpaLinkService dpaLinkService;
    private final ContactManagementService contactManagementService;
    private final CorrelationIdProvider correlationIdProvider;

    public AcknowledgeAlertEmailNotificationService(@NotNull final EmailService emailService,
                                                    @NotNull final AlertDefinitionFactory alertDefinitionFactory,
                                                    @NotNull final DpaLinkService dpaLinkService,
                                                    @NotNull final ContactManagementService contactManagementService,
                                                    @NotNull final CorrelationIdProvider correlationIdProvider) {
        this.emailService = emailService;
        this.alertDefinitionFactory = alertDefinitionFactory;
        this.dpaLinkService = dpaLinkService;
        this.contactManagementService = contactManagementService;
        this.correlationIdProvider = correlationIdProvider;
    }

    @Override
    public void onEvent(@NotNull final AlertAcknowledgeEvent acknowledgeEvent) {
        LOGGER.debug("onAcknowledgeEvent(acknowledgeEvent = [{}])", acknowledgeEvent);

        // A missing definition ends handling with an error log, and no email is sent.
        AlertDefinition alertDefinition = alertDefinitionFactory.getAlertDefinition(acknowledgeEvent.getAlertId());
        if (alertDefinition == null) {
            LOGGER.error("Could not find alert definition from acknowledged event: {}. Could not proceed with sending e-mail.", acknowledgeEvent);
            return;
        }

        // The levels map is keyed by the event's status; the same status value later appears as
        // the severity in the subject and body.
        AlertLevel alertLevel = alertDefinition.getLevels().get(acknowledgeEvent.getStatus());

        // A status with no level, or a level with no contact id, means there is nobody to notify,
        // so this returns after an info log.
        if (alertLevel == null || alertLevel.getContactId() == null) {
            LOGGER.info("Could not send notification for acknowledged event. The acknowledged status has assigned no contacts. Acknowledge event: {}", acknowledgeEvent);
            return;
        }

        // Only EMAIL-type contacts in ACTIVE status are kept, and the cast assumes every
        // EMAIL-type contact is an EmailContact instance.
        List<String> emailContacts = contactManagementService.getContacts(alertLevel.getContactId())
                                                             .stream()
                                                             .filter(contact -> contact.getType() == ContactType.EMAIL)
                                                             .filter(contact -> contact.getStatus() == ContactStatus.ACTIVE)
                                                             .map(contact -> ((EmailContact) contact).getEmail())
                                                             .collect(Collectors.toList());

        // If every contact was filtered out, no message is built.
        if (emailContacts.isEmpty()) {
            LOGGER.info("Could not send notification for acknowledged event. Assigned contact does not contain any e-mail addresses. Acknowledge event: {}", acknowledgeEvent);
            return;
        }

        // A single message goes to all collected addresses together, not one per contact.
        final EmailMessage emailMessage = buildMessage(acknowledgeEvent, alertDefinition, emailContacts);
        emailService.sendEmail(emailMessage);
    }

    private EmailMessage buildMessage(@NotNull final AlertAcknowledgeEvent acknowledgeEvent,
                                      @NotNull final AlertDefinition alertDefinition,
                                      @NotNull final List<String> contacts) {

        int dbId = acknowledgeEvent.getDbId();
        int alertId = acknowledgeEvent.getAlertId();

        // Takes the first assignment whose db id equals the event's; for example, event db 7 with
        // assignments for db 3 and db 7 gives db 7's name, and no match gives "[unknown]".
        String dbName = alertDefinition.getDatabaseAssignments()
                                       .stream()
                                       .filter(dbInstance -> dbInstance.getDbId() == dbId)
                                       .map(AlertDatabaseInstance::getName)
                                       .findFirst()
                                       .orElse(UNKNOWN_DB_NAME);

        String alertName = alertDefinition.getName();
        // The history link is resolved from the ALERT_DETAIL link type with the db and alert ids,
        // and is later inserted into the body as its string form.
        URI alertHistoryLink = dpaLinkService.evaluateLink(DpaLink.ALERT_DETAIL, dbId, alertId).getLink();

        AcknowledgeDetail ackDetail = acknowledgeEvent.getAcknowledgeDetail();

        String type = ackDetail.getAcknowledge() == AcknowledgeType.ACKNOWLEDGE ? ACKNOWLEDGE : UNACKNOWLEDGE;
        // Map.of throws NullPointerException on a null value, so the alert name, database name and
        // status must all be non-null here.
        String subject = StrSubstitutor.replace(EMAIL_SUBJECT, Map.of(
            "alert.name", alertName,
            "acknowledge.type", type,
            "database.name", dbName,
            "alert.severity", acknowledgeEvent.getStatus()
        ));

        // For example, a detail with a null user produces "Performed by: Unacknowledged
        // automatically".
        String user = ackDetail.getUser() == null ? SYSTEM_UNACKNOWLEDGE : ackDetail.getUser();
        // StringUtils.isEmpty is true for both null and "", so either one drops the note line; a
        // note "Index rebuilt" becomes "Note: Index rebuilt\n".
        String note = StringUtils.isEmpty(ackDetail.getNote()) ? "" : "Note: " + ackDetail.getNote() + "\n";
        String body = StrSubstitutor.replace(EMAIL_BODY, Map.of(
            "alert.name", alertName,
            "acknowledge.user", user,
            "acknowledge.note", note,
            "alert.severity", acknowledgeEvent.getStatus(),
            "alert.links.history", alertHistoryLink.toString()
        ));

        // The correlation id is read from the provider at the moment the message is built.
        return DefaultEmailMessage.build(correlationIdProvider.getCorrelationId())
                                  .to(contacts)
                                  .withSubject(subject)
                                  .withText(body)
                                  .build();
    }
}
