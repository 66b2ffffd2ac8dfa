package com.telletix.dpa.alert.notification.model;

import org.jetbrains.annotations.NotNull;

/**
 * Evaluated address of a DPA page linked from a notification.
 *
 */
public final class AlertLinkValueContext {

    /**
     * The address is held as a plain string. Nothing here checks that it is absolute.
     */
    @NotNull
    private final String value;

    /**
     * @param   value   absolute address of the page
     */
    public AlertLinkValueContext(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "AlertLinkValueContext{" +
                "value='" + value + '\'' +
                '}';
    }
}
