package com.zaltadex.ignite.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * The DpaConfigurationManager is responsible for managing and executing DPA configuration tasks.
 * This object's initialization of DPA configuration tasks is done using the {@link DpaServerLifecycleListener}.
 * All the configuration tasks that should be run as part of DPA Agent installation are registered with
 * the DpaConfigurationManager. These tasks are identified by their task names and the lifecycle event type.
 *
 * Example:
 * <pre>
 *     {@code
 *     <dpa-configuration>
 *          <dpa-configuration-task className="com.samplecompany.SampleDPAConfigTask" lifecycleEventType="before_init"
 *              stopConfigurationOnTaskFailure="true"/>
 *
 *     </dpa-configuration>
 *     }
 * </pre>
 * in conf/dpa-config.xml that is picked up during Tomcat server start to register configuration tasks with
 * DPALifecycleListener
 */
public class DpaConfigurationManager {
    /**
     * Logs under the listener's class name, so these messages appear in the listener's log
     * category.
     */
    private static final Log log = LogFactory.getLog(DpaServerLifecycleListener.class);

    /**
     * A mapping of lifecycle event type to the collection of tasks.
     */
    private final Map<String, List<DpaConfigurationTask>> taskMap = new HashMap<>();

    /**
     * Parses the task names and lifecycle event type from each task and stores in the
     * taskMap to identify configuration task to be executed.
     *
     * @param task The DPA configuration task. This cannot be null.
     */
    public void addConfigurationTask(final DpaConfigurationTask task) {
        final String eventType = task.getLifecycleEventType();

        // HashMap accepts a null key, so tasks with a null event type are grouped together and run
        // only for runConfigurationTasks(null).
        List<DpaConfigurationTask> taskList = taskMap.get(eventType);

        if (taskList == null) {
            taskList = new ArrayList<>();
            taskMap.put(eventType, taskList);
        }

        // Tasks keep registration order within an event type. Adding the same task twice makes it
        // run twice.
        taskList.add(task);

        log.info("DPA configuration task added [name=" + task.getTaskName() + ", eventType=" + task.getLifecycleEventType() + "]");
    }

    /**
     * Executes the configured DPA Configuration tasks registered for the eventType.
     *
     * @param eventType the predefined event to run the tasks.
     */
    public void runConfigurationTasks(final String eventType) {
        final Collection<DpaConfigurationTask> taskList = getTasksForEventType(eventType);

        // Runs tasks in the order they were added for this event. An event with no tasks does
        // nothing.
        for (final DpaConfigurationTask task : taskList) {
            try {
                log.info("Executing DPA configuration task [" + task.getTaskName() + "]");
                task.run();
            } catch (final Exception e) {
                log.warn("An error occurred during execution of DPA configuration task [" + task.getTaskName() + "]", e);
                // The failing task's own flag decides. Tasks already run are not undone, and only
                // the remaining tasks for this event are skipped; later events still run theirs.
                if (task.getStopConfigurationOnTaskFailure()) {
                    log.warn("DPA configuration aborted due to error");
                    break;
                }
            }

        }
    }

    /**
     * Returns the {@link DpaConfigurationTask}s registered with this DpaConfigurationManager for the given event type.
     *
     * @param eventType the lifecycle event type.
     * @return Collection of {@link DpaConfigurationTask} registered for the event type, empty if there are none.
     */
    public Collection<DpaConfigurationTask> getTasksForEventType(final String eventType) {
        final List<DpaConfigurationTask> taskList = taskMap.get(eventType);
        // Returns a read-only view, not a copy, so tasks added later for this event show up in it.
        return taskList != null
                ? Collections.unmodifiableCollection(taskList)
                : Collections.emptyList();
    }
}
