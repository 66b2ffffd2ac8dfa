package com.telletix.dpa.alert.domain;

/**
 * Enum domain type describing the commands for alert acknowledgment.
 */
public enum AcknowledgeCommand {

    /**
     * Acknowledge command.
     */
    ACKNOWLEDGE,

    /**
     * Unacknowledge command.
     */
    UNACKNOWLEDGE
}
