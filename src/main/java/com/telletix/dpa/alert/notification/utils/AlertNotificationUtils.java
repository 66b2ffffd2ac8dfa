package com.telletix.dpa.alert.notification.utils;

import com.telletix.dpa.alert.domain.AcknowledgeType;
import com.telletix.dpa.alert.domain.AlertStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for notification domain model to avoid duplication.
 *
 */
public final class AlertNotificationUtils {

    private AlertNotificationUtils() {
        // Throwing here means that even a reflective call to this constructor yields no instance.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated.");
    }

    /**
     * When the alert is acknowledged, no notification is sent for the statuses INFO, LOW, MEDIUM and HIGH;
     * any other status is notified regardless of the alert acknowledgement state.
     *
     * @param   acknowledgeType   alert acknowledge type {@link AcknowledgeType}
     * @param   status            alert status {@link AlertStatus}
     *
     * @return true if notification has to be sent.
     */
    public static boolean sendNotificationAckEvaluate(@Nullable AcknowledgeType acknowledgeType, @NotNull AlertStatus status) {
        // Only ACKNOWLEDGE suppresses notification, and only for INFO, LOW, MEDIUM and HIGH. So
        // ACKNOWLEDGE with HIGH gives false, ACKNOWLEDGE with NORMAL gives true, and null with
        // HIGH gives true.
        return !((acknowledgeType == AcknowledgeType.ACKNOWLEDGE)
                && (status == AlertStatus.INFO || status == AlertStatus.LOW || status == AlertStatus.MEDIUM || status == AlertStatus.HIGH));
    }

    /**
     * Acknowledgment is automatically removed when alert goes to normal state.
     * This method is evaluating these condition to mark acknowledge removal.
     * @param previousAckValue      alert acknowledge type {@link AcknowledgeType}
     * @param currentStatus         alert status {@link AlertStatus}
     * @return true if alert acknowledgement should be removed
     */
    public static boolean autoUnacknowledge(@Nullable AcknowledgeType previousAckValue, @NotNull AlertStatus currentStatus) {
        // This is true only for the pair ACKNOWLEDGE and NORMAL. A null previous value, or any
        // other status, gives false.
        return previousAckValue == AcknowledgeType.ACKNOWLEDGE && currentStatus == AlertStatus.NORMAL;
    }
}
