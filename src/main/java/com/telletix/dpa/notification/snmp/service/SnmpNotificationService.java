/*
 * Adapts the SNMP sender to the generic notification contract. Each contact becomes a TrapTarget,
 * and the trap is sent synchronously on the calling thread. The outcome is wrapped in an already
 * completed Future, so a caller's get() returns at once. SNMP failures become error results rather
 * than exceptions, while the test path turns wait failures into a server error.
 */
package com.telletix.dpa.notification.snmp.service;

import com.zaltadex.ignite.common.exceptions.DpaException;
import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.contact.management.snmp.domain.SnmpContact;
import com.telletix.dpa.notification.service.NotificationService;
import com.telletix.dpa.notification.service.model.NotificationSendResult;
import com.telletix.dpa.notification.snmp.SnmpException;
import com.telletix.dpa.notification.snmp.SnmpService;
import com.telletix.dpa.notification.snmp.traps.ZaltadexTrap;
import com.telletix.dpa.notification.snmp.traps.TestContactTrap;
import com.telletix.dpa.notification.snmp.traps.TrapTarget;
import com.telletix.dpa.rest.HttpStatus;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.apache.commons.lang3.concurrent.ConcurrentUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnmpNotificationService implements NotificationService<SnmpContact, ZaltadexTrap> {

  private static final Logger LOGGER = LoggerFactory.getLogger(SnmpNotificationService.class);

  @NotNull
  private final SnmpService snmpService;

  public SnmpNotificationService(@NotNull final SnmpService snmpService) {
    this.snmpService = snmpService;
  }

  @Override
  @NotNull
  public NotificationSendResult testService(@NotNull final SnmpContact contact) {
    // The Future is already complete, so get() does not block; the catch is needed only because
    // Future.get declares these checked exceptions.
    try {
      return sendNotification(new TestContactTrap(), contact).get();
    } catch (InterruptedException | ExecutionException e) {
      LOGGER.error("Failed to send test message to a service.", e);
      throw new DpaException(
          ExceptionCode.GENERAL_EXCEPTION, MessageSeverity.ERROR,
          HttpStatus.INTERNAL_SERVER_ERROR, e);
    }
  }

  @Override
  @NotNull
  public List<Future<NotificationSendResult>> sendNotifications(
      @NotNull final ZaltadexTrap notificationMessage,
      @NotNull final Collection<SnmpContact> contacts) {
    // Null contacts are dropped. Results keep the order of the remaining contacts, and the
    // returned list cannot be modified.
    return contacts.stream()
        .filter(Objects::nonNull)
        .map(contact -> sendNotification(notificationMessage, contact))
        .collect(Collectors.toUnmodifiableList());
  }

  @NotNull
  private Future<NotificationSendResult> sendNotification(
      @NotNull final ZaltadexTrap notificationMessage, @NotNull final SnmpContact contact) {
    // Both building the target and sending can throw SnmpException subclasses, and either one
    // becomes an error result carrying the exception message. Other exceptions escape to the
    // caller.
    try {
      final TrapTarget target = new TrapTarget(contact);
      snmpService.sendTrap(notificationMessage, target);
    } catch (final SnmpException ex) {
      LOGGER.error("Error for SNMPContact test trap", ex);
      return ConcurrentUtils.constantFuture(NotificationSendResult.error(ex.getMessage()));
    }
    return ConcurrentUtils.constantFuture(NotificationSendResult.ok());
  }
}
