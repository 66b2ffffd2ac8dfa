package com.zaltadex.ignite.common.exceptions;

/** Severity of a message reported to the caller. */
public enum MessageSeverity {
    ERROR,
    WARNING
}
