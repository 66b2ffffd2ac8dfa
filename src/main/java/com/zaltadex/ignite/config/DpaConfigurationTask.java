package com.zaltadex.ignite.config;

/**
 * The DpaConfigurationTask represents the individual configuration tasks related to DPA Agent. There can be
 * many tasks that can be run during DPA Agent start.For example: Certificate creation, scheme file generation etc.
 * <p>
 * The tasks which are run during startup are registered with {@link DpaConfigurationManager} as configuration tasks
 * whichever needs to be run just once.
 * <p>
 * This interface provides various operations including identifying and stopping the task execution.
 */
public interface DpaConfigurationTask {
    /**
     * Runs this configuration task using the specified configuration framework.
     *
     * @throws DpaConfigurationTaskException when the a failure occurs during the task.
     */
    void run() throws DpaConfigurationTaskException;

    /**
     * Returns the lifecycle event type that defines when this task will be run.
     *
     * @return lifecycle event type.
     * @see org.apache.catalina.Lifecycle
     */
    String getLifecycleEventType();

    /**
     * Returns a flag that specifies whether overall DPA configuration should be stopped on task failure (true) or
     * the remaining param tasks should still be executed (false). A false value will cause DPA configuration
     * to continue, but a WARN message will be logged.
     *
     * @return true (overall DPA configuration will be stopped) or false (remaining tasks will be executed)
     */
    boolean getStopConfigurationOnTaskFailure();

    /**
     * Returns the user friendly name of this configuration task. Used for logging.
     *
     * @return task name
     */
    String getTaskName();
}
