package com.telletix.dpa.alert.notification.model;

import com.telletix.dpa.alert.notification.model.result.AlertResultContext;

import org.jetbrains.annotations.NotNull;

/**
 * Context of one alert run: the alert definition, when it ran and what it found.
 *
 */
public final class AlertContext {

    /**
     * The three parts are held by reference as given. None of them is copied or checked for null
     * here.
     */
    @NotNull
    private final AlertDefinitionContext        alertDefinition;

    @NotNull
    private final AlertExecutionDetailsContext  alertExecutionDetails;

    @NotNull
    private final AlertResultContext            alertResult;

    /**
     * @param   alertDefinition         definition of the alert
     * @param   alertExecutionDetails   details of the run
     * @param   alertResult             result of the run
     */
    public AlertContext(@NotNull AlertDefinitionContext         alertDefinition,
                        @NotNull AlertExecutionDetailsContext   alertExecutionDetails,
                        @NotNull AlertResultContext             alertResult) {

        this.alertDefinition        = alertDefinition;
        this.alertExecutionDetails  = alertExecutionDetails;
        this.alertResult            = alertResult;
    }

    @NotNull
    public AlertDefinitionContext getAlertDefinition() {
        return alertDefinition;
    }

    @NotNull
    public AlertExecutionDetailsContext getAlertExecutionDetails() {
        return alertExecutionDetails;
    }

    @NotNull
    public AlertResultContext getAlertResult() {
        return alertResult;
    }

    @Override
    public String toString() {
        // The output includes each nested context's own toString, so it grows with the alert
        // result and its values.
        return "AlertContext{" +
                "alertDefinition=" + alertDefinition +
                ", alertExecutionDetails=" + alertExecutionDetails +
                ", alertResult=" + alertResult +
                '}';
    }
}
