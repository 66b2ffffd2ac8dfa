/*
 * Reports a failure to build a TrapTarget and keeps the host, port and community it was given. One
 * constructor takes an explicit message and no cause; the other builds its message from those
 * fields and the cause.
 */
package com.telletix.dpa.notification.snmp.traps;

import com.telletix.dpa.notification.snmp.SnmpException;

public class TrapTargetCreationException extends SnmpException {

  private static final long serialVersionUID = 8292937528559610718L;

  private final String host;
  private final int port;
  private final String communityString;

  public TrapTargetCreationException(
      final String message,
      final String host,
      final int port,
      final String communityString) {
    super(message, null);

    this.host = host;
    this.port = port;
    this.communityString = communityString;
  }

  public TrapTargetCreationException(
      final Throwable cause,
      final String host,
      final int port,
      final String communityString) {
    // With host h, port 162, community c and a cause whose message is boom, the text is Error
    // initializing trap target [host=h, port=162, community=c]: boom. A null cause message falls
    // back to toString, and a null cause adds nothing.
    super(
        "Error initializing trap target [host="
                + host
                + ", port="
                + port
                + ", community="
                + communityString
                + "]"
                + (cause != null
                    ? ": "
                        + (cause.getMessage() != null ? cause.getMessage() : cause.toString())
                    : ""),
        cause);

    this.host = host;
    this.port = port;
    this.communityString = communityString;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getCommunityString() {
    return communityString;
  }
}
