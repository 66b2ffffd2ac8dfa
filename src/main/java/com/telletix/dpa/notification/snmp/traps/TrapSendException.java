/*
 * Wraps a failed trap send and keeps the trap and the target. The message appends the cause's
 * message, or the cause's toString when that message is null, or the word null when there is no
 * cause.
 */
package com.telletix.dpa.notification.snmp.traps;

import com.telletix.dpa.notification.snmp.SnmpException;

public class TrapSendException extends SnmpException {

  private static final long serialVersionUID = -5583244566133101911L;

  private final Trap trap;
  private final TrapTarget target;

  public TrapSendException(final Trap trap, final TrapTarget target, final Throwable cause) {
    super(
        "The following error occurred sending the SNMP Trap: "
            + (cause != null
                ? (cause.getMessage() != null ? cause.getMessage() : cause.toString())
                : "null"),
        cause);

    this.trap = trap;
    this.target = target;
  }

  public Trap getTrap() {
    return trap;
  }

  public TrapTarget getTarget() {
    return target;
  }
}
