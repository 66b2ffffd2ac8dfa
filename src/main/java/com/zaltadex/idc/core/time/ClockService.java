package com.zaltadex.idc.core.time;

import java.time.ZoneId;
import java.time.ZonedDateTime;

/** The clock of the server: current time and the time zone in which repository dates are read. */
public interface ClockService {

    /** @return the time zone of the server */
    ZoneId getZone();

    /** @return the current date and time in {@link #getZone()} */
    ZonedDateTime getZonedDateTime();
}
