/*
 * Immutable outcome of one send attempt, built only through the ok and error factories so the type
 * and message always pair consistently.
 */
package com.telletix.dpa.notification.service.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NotificationSendResult {
    @NotNull
    private final NotificationSendResultType sendResultType;
    @Nullable
    private final String sendResultMessage;

    private NotificationSendResult(@NotNull NotificationSendResultType sendResultType,
                                   @Nullable String sendResultMessage) {
        this.sendResultType = sendResultType;
        this.sendResultMessage = sendResultMessage;
    }

    @NotNull
    public static NotificationSendResult ok() {
        return new NotificationSendResult(NotificationSendResultType.OK, null);
    }

    /**
     * The message is required here, unlike ok, which always leaves it null.
     */
    @NotNull
    public static NotificationSendResult error(@NotNull String sendResultMessage) {
        return new NotificationSendResult(NotificationSendResultType.ERROR, sendResultMessage);
    }

    @NotNull
    public NotificationSendResultType getSendResultType() {
        return sendResultType;
    }

    /**
     * Null for OK results; for ERROR results it holds the text passed to error.
     */
    @Nullable
    public String getSendResultMessage() {
        return sendResultMessage;
    }
}
