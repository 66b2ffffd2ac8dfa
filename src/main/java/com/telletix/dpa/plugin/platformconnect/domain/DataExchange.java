package com.telletix.dpa.plugin.platformconnect.domain;

import java.io.Serializable;

/**
 * Data handed to the Platform Connect plugin in a WORK entry.
 */
public abstract class DataExchange implements Serializable {
    /**
     * Fixed so that serialized forms of subclasses stay readable after changes to this class.
     */
    private static final long serialVersionUID = -2745164373418935523L;
}
