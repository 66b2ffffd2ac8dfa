package com.telletix.dpa.statistics;

/**
 * Counts how often actions are taken in the product, for the product's usage statistics.
 */
public interface DpaStatisticsService {

    /**
     * Increments the counter of an action taken through a flow.
     *
     * @param action the action, e.g. a {@code RegistrationAction} name
     * @param flow   the flow the action was taken through, e.g. a {@code RegistrationFlow} name
     */
    void incrementDpaStatistics(String action, String flow);
}
