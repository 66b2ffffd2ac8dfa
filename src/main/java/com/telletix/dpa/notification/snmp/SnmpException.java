/*
 * Abstract unchecked base for the SNMP failures below, each holding a message and an optional
 * cause.
 */
package com.telletix.dpa.notification.snmp;

/** The base SNMP exception. */
public abstract class SnmpException extends RuntimeException {

  private static final long serialVersionUID = -71609204049665947L;

  public SnmpException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
