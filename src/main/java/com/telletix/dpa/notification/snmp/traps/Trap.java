package com.telletix.dpa.notification.snmp.traps;

import org.snmp4j.PDU;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Builds an SNMPv2 trap PDU. The constructor adds sysUpTime.0 and snmpTrapOID.0 as the first two
 * bindings, as SNMPv2 requires, and add appends further bindings after them.
 */
public class Trap {

  private static final OID SYS_UPTIME_OID = new OID("1.3.6.1.2.1.1.3.0");
  private static final OID SNMP_TRAP_OID = new OID("1.3.6.1.6.3.1.1.4.1.0");

  private final PDU trapPDU;

  /**
   * Uptime is always sent as 0 ticks, whatever the agent's real uptime.
   */
  public Trap(final OID trapOID) {
    trapPDU = new PDU();

    trapPDU.setType(PDU.TRAP);

    // Add uptime and trap OID
    trapPDU.add(new VariableBinding(SYS_UPTIME_OID, new TimeTicks(0)));
    trapPDU.add(new VariableBinding(SNMP_TRAP_OID, trapOID));
  }

  /**
   * Adds a trap attribute.
   *
   * @param oid The trap attribute's OID
   * @param value The trap attribute's string value
   */
  public void add(final OID oid, final String value) {
    // A null string is sent as an empty OctetString instead of failing.
    Variable v = new OctetString(value != null ? value : "");
    trapPDU.add(new VariableBinding(oid, v));
  }

  /**
   * Adds a trap attribute.
   *
   * @param oid The trap attribute's OID
   * @param value The trap attribute's integer value
   */
  public void add(final OID oid, final int value) {
    trapPDU.add(new VariableBinding(oid, new Integer32(value)));
  }

  /**
   * Adds a trap attribute.
   *
   * @param oid The trap attribute's OID
   * @param value The trap attribute's OID value
   */
  public void add(final OID oid, final OID value) {
    trapPDU.add(new VariableBinding(oid, value));
  }

  /** @return The PDU to use to send this Trap */
  public PDU getPDU() {
    return trapPDU;
  }

  @Override
  public String toString() {
    return trapPDU.toString();
  }
}
