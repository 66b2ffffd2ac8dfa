package com.telletix.dpa.notification.snmp;

import com.telletix.dpa.notification.snmp.traps.Trap;
import com.telletix.dpa.notification.snmp.traps.TrapTarget;

/**
 * The shown implementation reports every send failure by throwing TrapSendException.
 */
public interface SnmpService {

  /**
   * Sends an SNMP Trap to the supplied trap target.
   *
   * @param trap The trap being sent
   * @param target The trap target being sent to
   */
  void sendTrap(final Trap trap, final TrapTarget target);
}
