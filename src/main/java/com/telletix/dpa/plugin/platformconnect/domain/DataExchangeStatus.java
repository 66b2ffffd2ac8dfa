package com.telletix.dpa.plugin.platformconnect.domain;

/**
 * Status of a WORK entry, as stored in its Status column. The plugin moves an entry on from NEW.
 */
public enum DataExchangeStatus {
    NEW("NEW"),
    INPROGRESS("INPROGRESS"),
    COMPLETE("COMPLETE"),
    REJECTED("REJECTED"),
    ERROR("ERROR"),
    PLATFORMERROR("PLATFORMERROR"),
    PLUGINERROR("PLUGINERROR"),
    MAXERRORRETRY("MAXERRORRETRY");

    private final String statusValue;

    DataExchangeStatus(String statusValue) {
        this.statusValue = statusValue;
    }

    /**
     * @return the value stored in the Status column of WORK.
     */
    public String getStatusValue() {
        return statusValue;
    }

    /**
     * @param statusValue a value of the Status column of WORK.
     * @return the status with that value, {@code null} when there is none.
     */
    public static DataExchangeStatus getByStatusValue(String statusValue) {
        // Returns null instead of throwing, unlike valueOf, for null or unmatched values.
        if (statusValue == null) {
            return null;
        }
        for (DataExchangeStatus status : values()) {
            // Matching ignores case and surrounding whitespace, so " complete " gives COMPLETE.
            if (status.statusValue.equalsIgnoreCase(statusValue.trim())) {
                return status;
            }
        }
        return null;
    }
}
