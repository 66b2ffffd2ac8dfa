/*
 * Test trap with OID suffix .2 under the traps prefix, adding one fixed instructions string to the
 * base bindings.
 */
package com.telletix.dpa.notification.snmp.traps;

import org.snmp4j.smi.OID;

public class TestContactTrap extends ZaltadexTrap {

  private static final OID TEST_TRAP_OID = new OID(ZALTADEX_TRAPS_ID + ".2");

  public TestContactTrap() {
    super(TEST_TRAP_OID);

    add(INSTRUCTIONS_OID, "Test Trap sent from TelleTix DPA — Please disregard.");
  }
}
