package com.zaltadex.idc.core.time;

import java.time.ZoneId;
import java.time.ZonedDateTime;

/** The clock of the machine the server runs on. */
public class ClockServiceImpl implements ClockService {

    @Override
    public ZoneId getZone() {
        // Read on each call, so a change of the JVM default zone applies to later calls.
        return ZoneId.systemDefault();
    }

    @Override
    public ZonedDateTime getZonedDateTime() {
        return ZonedDateTime.now(getZone());
    }
}
