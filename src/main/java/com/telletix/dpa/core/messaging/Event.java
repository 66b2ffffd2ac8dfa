package com.telletix.dpa.core.messaging;

import java.io.Serializable;

/**
 * Internal event model, base interface
 */
public interface Event extends Serializable {
}
