package com.zaltadex.ignite.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.Service;
import org.apache.catalina.core.StandardServer;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.apache.tomcat.util.digester.Digester;
import org.xml.sax.InputSource;

/**
 * The DpaServerLifecycleListener is performing actions during Tomcat server lifecycle to facilitate configuration
 * to be done while DPA agent installation.
 */
public class DpaServerLifecycleListener implements LifecycleListener {
    private static final Log log = LogFactory.getLog(DpaServerLifecycleListener.class);

    /**
     * Path to the DPA configuration file. This field can be overridden by the {@code configFilePathOverride}
     */
    private static final String DEFAULT_CONFIG_FILEPATH = "conf/dpa-config.xml";

    /**
     * An optional user specified path to configuration file. If null, the {@code DEFAULT_CONFIG_FILEPATH}
     * is used
     */
    private String configFilePathOverride;

    /**
     * The instance of {@link DpaConfigurationManager}. This object is evaluated from the configuration file.
     * Example: {@code <dpa-configuration className="com.zaltadex.ignite.config.DpaConfigurationManager"> </dpa-configuration>}
     */
    private DpaConfigurationManager configManager;

    /**
     * Sets the relative path to the DPA configuration file.
     *
     * @param configFilePath relative path to the DPA configuration file.
     */
    public void setConfigFilePath(final String configFilePath) {
        configFilePathOverride = configFilePath;
    }

    /**
     * Sets the {@link DpaConfigurationManager} that manages DPA configuration tasks to be run in response
     * to lifecycle events fired by Tomcat.
     *
     * @param configManager the configuration manager to use.
     */
    public void setConfigurationManager(final DpaConfigurationManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Returns the instance of {@link DpaConfigurationManager}.
     *
     * @return An instance of DpaConfigurationManager.
     */
    protected DpaConfigurationManager getConfigurationManager() {
        return configManager;
    }

    /**
     * Runs the configuration tasks associated with the tomcat server lifecycle event.
     * <p>
     * Tomcat lifecycle events happens during various the start/stop of the server service.
     * The Tomcat server lifecycle events fires an event to execute the tasks registered with the {@link DpaConfigurationManager}.
     * </p>
     *
     * @param event The server lifecycle event.
     */
    @Override
    public void lifecycleEvent(final LifecycleEvent event) {

        // Only events whose source is a Service are handled; events from any other lifecycle are
        // ignored.
        if (event.getLifecycle() instanceof Service) {
            String eventType = event.getType();

            // Compares string references, so only the Lifecycle constant instance triggers init,
            // not an equal string built elsewhere.
            if (eventType == Lifecycle.BEFORE_INIT_EVENT) {
                // Loads the configuration before running tasks, so tasks registered for
                // before_init run in this same event.
                init();
            }

            // With no manager loaded, every event is a no-op.
            if (configManager == null) {
                return;
            }

            try {
                configManager.runConfigurationTasks(eventType);
            } catch (final Exception ex) {
                log.warn("Error running DPA configuration tasks for Server event [" + eventType + "]");
            }
        }
    }

    /**
     * Initialize the the properties of this DpaServerLifecycleListener.
     */
    public void init() {
        // Skip loading when a configuration manager has already been set
        if (configManager != null) {
            return;
        }

        try {
            final File configFile;

            if (configFilePathOverride != null) {
                // A relative override path resolves against the process working directory, not
                // catalina.base.
                configFile = new File(configFilePathOverride);
            } else {
                // If catalina.base is unset, the parent is null and the default path resolves
                // against the working directory.
                configFile = new File(System.getProperty("catalina.base"), DEFAULT_CONFIG_FILEPATH);
            }

            log.info("Initializing DPALifecycleListener using configuration file [" + configFile.getAbsolutePath() + "]");

            // A missing file is not an error. No manager is set, so later events do nothing.
            if (configFile.exists()) {
                loadTasks(configFile);
            } else {
                log.info("DPA configuration file [" + configFile.getAbsolutePath() + "] not found. No DPA configuration will be performed.");
            }
        } catch (Exception ex) {
            // Any failure is logged here, so init never throws to lifecycleEvent.
            log.warn("Error initializing DPA configuration", ex);
        }
    }

    /**
     * Reads the dpa-config.xml file to load all the configured tasks in it to the
     * {@link DpaConfigurationManager}.
     *
     * @param configFile the XML file that contains a list of configuration tasks.
     */
    private void loadTasks(final File configFile) {
        try {
            log.info("Loading DPA configuration file [" + configFile.getAbsolutePath() + "]");
            Digester digester = createDigester();

            InputSource inputSource = null;
            InputStream inputStream = null;

            try {
                inputStream = new FileInputStream(configFile);
                inputSource = new InputSource("file://" + configFile.getAbsolutePath());
            } catch (Exception e) {
                //ignore, the failure is logged below
            }

            // The stream is null only when opening the file threw. inputSource is then also null,
            // so returning here avoids setByteStream on null.
            if (inputStream == null) {
                log.warn("Could not load DPA configuration file from " + configFile.getAbsolutePath());
                if (configFile.exists() && !configFile.canRead()) {
                    log.warn("Permissions incorrect, read permission is not allowed on the file.");
                }
                return;
            }

            inputSource.setByteStream(inputStream);
            // The listener becomes the stack root, so the manager created from dpa-configuration
            // is handed to its setConfigurationManager.
            digester.push(this);
            digester.parse(inputSource);
            inputStream.close();
        } catch (Exception ex) {
            log.warn("Error processing DPA configuration file", ex);
        }
    }

    /**
     * This method generates an XML parser (Digester) used to parse the dpa-config.xml. As part of
     * the parsing, Digester instantiates the configuration tasks and sets up a mapping between the tasks
     * and the DpaConfigurationManager.
     *
     * @return Instance of generated Digester.
     */
    private Digester createDigester() {

        Digester digester = new Digester();
        // No DTD or schema is needed for the file.
        digester.setValidating(false);
        digester.setRulesValidation(true);
        Map<Class<?>, List<String>> fakeAttributes = new HashMap<>();
        List<String> attrs = new ArrayList<>();
        // className only selects the class to instantiate, so it is excluded from the properties
        // set on every created object.
        attrs.add("className");
        fakeAttributes.put(Object.class, attrs);
        digester.setFakeAttributes(fakeAttributes);
        // Manager and task classes are loaded through Tomcat's server class loader, so they must
        // be visible to it.
        digester.setClassLoader(StandardServer.class.getClassLoader());

        // Configure the objects we're going to parse
        // Configuration
        digester.addObjectCreate("dpa-configuration", DpaConfigurationManager.class.getName(), "className");
        // Fires when the dpa-configuration element closes, after all nested tasks have been added
        // to the manager.
        digester.addSetNext("dpa-configuration", "setConfigurationManager", DpaConfigurationManager.class.getName());

        // Configuration Task
        digester.addObjectCreate("dpa-configuration/dpa-configuration-task", null, "className");
        // Each remaining attribute goes to the matching setter on the task, e.g.
        // lifecycleEventType="before_init" calls setLifecycleEventType("before_init"). No default
        // task class is given, so className is required.
        digester.addSetProperties("dpa-configuration/dpa-configuration-task");
        // Runs when the task element closes, after its properties are set, so addConfigurationTask
        // reads the configured event type.
        digester.addSetNext("dpa-configuration/dpa-configuration-task", "addConfigurationTask", DpaConfigurationTask.class.getName());

        return digester;
    }

}
