/*
 * Thrown by TrapTarget when the host and port cannot form a UDP address; it has no cause and keeps
 * the host for callers.
 */
package com.telletix.dpa.notification.snmp.traps;

import com.telletix.dpa.notification.snmp.SnmpException;

public class InvalidTrapTargetHostException extends SnmpException {

  private static final long serialVersionUID = -6972951462986698701L;

  private final String host;

  public InvalidTrapTargetHostException(String host) {
    super("The trap target host [" + host + "] could not be found", null);
    this.host = host;
  }

  public String getHost() {
    return host;
  }
}
