/*
 * Wraps a failure in a configuration task as a checked exception that keeps the failing task; the
 * message names the task and appends the cause's text when a cause is given.
 */
package com.zaltadex.ignite.config;

/**
 * The DpaConfigurationTaskException indicates an error that occurred while running a Dpa configuration task.
 */
public class DpaConfigurationTaskException extends Exception {
    private static final long serialVersionUID = 1436040998083520511L;

    private final DpaConfigurationTask task;

    public DpaConfigurationTaskException(final DpaConfigurationTask task) {
        this(task, null);
    }

    public DpaConfigurationTaskException(final DpaConfigurationTask task, final Throwable cause) {
        // The task's name is read here, so a null task throws NullPointerException before
        // construction finishes.
        super("An error occurred during execution of task [" + task.getTaskName() + "]" + (cause != null ? ": " + cause : ""), cause);
        this.task = task;
    }

    public DpaConfigurationTask getTask() {
        return task;
    }
}
