/*
 * Base for the application's traps, fixing an OID prefix with attribute objects under .1 and trap
 * types under .2; subclasses pass their trap OID to the Trap constructor.
 */
package com.telletix.dpa.notification.snmp.traps;

import com.telletix.dpa.notification.service.model.NotificationMessage;

import org.snmp4j.smi.OID;

public abstract class ZaltadexTrap extends Trap implements NotificationMessage {

  private static final String ZALTADEX_ID = "1.3.6.1.4.1.22980";
  protected static final String ZALTADEX_OBJECTS_ID = ZALTADEX_ID + ".1";
  protected static final String ZALTADEX_TRAPS_ID = ZALTADEX_ID + ".2";

  protected static final OID INSTRUCTIONS_OID = new OID(ZALTADEX_OBJECTS_ID + ".4");

  public ZaltadexTrap(final OID trapOID) {
    super(trapOID);
  }
}
