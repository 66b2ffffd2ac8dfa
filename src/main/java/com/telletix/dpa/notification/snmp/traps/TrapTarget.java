/*
 * Builds an SNMP v2c community target from a contact, or from a host, port and community. It
 * checks the host and turns any failure raised inside the main constructor into an SnmpException
 * subtype.
 */
package com.telletix.dpa.notification.snmp.traps;

import com.telletix.dpa.contact.management.snmp.domain.SnmpContact;
import com.telletix.dpa.notification.snmp.SnmpException;

import org.apache.commons.lang3.StringUtils;
import org.snmp4j.CommunityTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

public class TrapTarget extends CommunityTarget {

  private static final long serialVersionUID = 7572087491081554039L;

  public String host;
  public int port;
  public String communityString;

  public TrapTarget(final SnmpContact contact) {
    // A null contact throws a NullPointerException here, before the main constructor's wrapping
    // try is reached.
    this(contact.getHost(), contact.getPort(), contact.getCommunityString());
  }

  public TrapTarget(final String host, final int port, final String communityString) {
    try {
      if (StringUtils.isEmpty(host)) {
        throw new TrapTargetCreationException("Host is required", host, port, communityString);
      }

      this.host = host;
      this.port = port;
      this.communityString = communityString;

      setVersion(SnmpConstants.version2c);

      // Set the target UDP address
      try {
        // The port is appended after a slash, so host h and port 162 give the address text h/162;
        // any parse failure becomes InvalidTrapTargetHostException.
        setAddress(new UdpAddress(host + "/" + port));
      } catch (final Exception ex) {
        throw new InvalidTrapTargetHostException(host);
      }

      this.communityString = communityString;
      // Without a community string the target keeps whatever community the base class already
      // holds.
      if (communityString != null) {
        setCommunity(new OctetString(communityString));
      }
    } catch (final SnmpException snmpEx) {
      throw snmpEx;
    } catch (final Throwable t) {
      throw new TrapTargetCreationException(t, host, port, communityString);
    }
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

  @Override
  public String toString() {
    return "TrapTarget[host="
        + host
        + ", port="
        + port
        + ", community="
        + communityString
        + "]";
  }
}
