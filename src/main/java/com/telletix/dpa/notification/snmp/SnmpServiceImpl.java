/*
 * Sends one SNMP trap per call over a fresh UDP session that is opened, used once and closed. Any
 * send failure is logged and rethrown as a TrapSendException that carries the trap and the target.
 */
package com.telletix.dpa.notification.snmp;

import com.telletix.dpa.notification.snmp.traps.Trap;
import com.telletix.dpa.notification.snmp.traps.TrapSendException;
import com.telletix.dpa.notification.snmp.traps.TrapTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.Snmp;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpServiceImpl implements SnmpService {

  private static final Logger LOGGER = LoggerFactory.getLogger(SnmpServiceImpl.class);

  @Override
  public void sendTrap(final Trap trap, final TrapTarget target) {
    // Stays null if building the transport throws, which is why the finally block checks it before
    // closing.
    Snmp snmp = null;

    try {
      snmp = new Snmp(new DefaultUdpTransportMapping());

      // Send notification to this target
      snmp.send(trap.getPDU(), target, null, null);
    } catch (final Exception ex) {
      LOGGER.error("Error sending trap [{}] to target [{}]: {}", trap, target, ex);
      throw new TrapSendException(trap, target, ex);
    } finally {
      // Close failures are only logged, so they never replace the outcome of the send.
      try {
        if (snmp != null) {
          snmp.close();
        }
      } catch (final Exception ex) {
        LOGGER.error("Error closing SNMP session", ex);
      }
    }
  }
}
