/*
 * Starts the program as an embedded Tomcat. settings() loads the bundled properties and lets
 * same-named system properties override them. start() then prepares the base folder, sets system
 * properties, builds the HTTPS connector and one root web context, and boots Spring through a
 * ContextLoaderListener. The Spring context is created before Tomcat starts, with the settings as
 * its first property source. Because the filter and listener are registered only while the web
 * context starts, start() checks afterwards that Spring came up, and tears Tomcat down if it did
 * not.
 */
package com.telletix.dpa.server;

import com.telletix.dpa.servlet.filters.ContentSecurityPolicyFilter;
import com.zaltadex.ignite.config.DpaServerLifecycleListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The program's start: an embedded Tomcat 9 with an HTTPS connector, the DPA configuration tasks on its Service and
 * one web context holding the Content-Security-Policy filter and the Spring root context, which every part joins
 * with its own {@code META-INF/spring/*.xml}.
 */
public final class DpaServer {

    /**
     * Name of the bundled properties resource, also used as the name of the property source given
     * to Spring.
     */
    private static final String SETTINGS = "dpa-server.properties";

    private final Tomcat tomcat;
    private final XmlWebApplicationContext applicationContext;

    private DpaServer(final Tomcat tomcat, final XmlWebApplicationContext applicationContext) {
        this.tomcat = tomcat;
        this.applicationContext = applicationContext;
    }

    public static void main(final String[] args) throws Exception {
        // Blocks the main thread in the Tomcat server's await until the server is told to stop.
        start(settings()).tomcat.getServer().await();
    }

    /** @return the shipped settings, each overridden by the system property of the same name */
    public static Properties settings() throws IOException {
        final Properties settings = new Properties();
        // getResourceAsStream gives null when the resource is not on the class path, and
        // Properties.load then throws NullPointerException, so the bundled file must be present.
        try (InputStream in = DpaServer.class.getClassLoader().getResourceAsStream(SETTINGS)) {
            settings.load(in);
        }
        // Only names already in the bundled file can be overridden. For example,
        // -Ddpa.https.port=9443 replaces the shipped port, while a system property absent from the
        // file is not added.
        settings.stringPropertyNames().forEach(name -> settings.setProperty(name, System.getProperty(name,
                settings.getProperty(name))));
        return settings;
    }

    /** Starts the program with the given settings. */
    public static DpaServer start(final Properties settings) throws IOException, LifecycleException {
        // A missing dpa.base makes new File(null) throw NullPointerException; a relative base is
        // resolved against the working directory.
        final File base = new File(settings.getProperty("dpa.base")).getAbsoluteFile();
        final File config = new File(base, "conf/dpa-config.xml");
        // The default configuration is copied from the class path only when no file exists yet; an
        // existing file, edited or not, is kept.
        if (!config.exists()) {
            Files.createDirectories(config.getParentFile().toPath());
            try (InputStream in = DpaServer.class.getClassLoader().getResourceAsStream("META-INF/conf/dpa-config.xml")) {
                Files.copy(in, config.toPath());
            }
        }
        // logs and webapps/ROOT are created up front; webapps/ROOT is the document base of the
        // root context added below.
        Files.createDirectories(new File(base, "logs").toPath());
        Files.createDirectories(new File(base, "webapps/ROOT").toPath());
        // Set before Tomcat is created, so anything reading catalina.base sees the program's base
        // folder.
        System.setProperty("catalina.base", base.getPath());
        if (System.getProperty("dpa.home") == null) {
            // the folder of the program's own files, e.g. for the UAMS agent scripts
            System.setProperty("dpa.home", base.getPath());
        }
        // System.setProperty throws NullPointerException for a null value, so this setting must be
        // present in the bundled file.
        System.setProperty("com.zaltadex.ignite.instanceMetadataHost",
                settings.getProperty("com.zaltadex.ignite.instanceMetadataHost"));

        final Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(base.getPath());
        // the certificate task finds the server under the JMX domain of the engine's name
        tomcat.getEngine().setName("Catalina");
        // Attached to the Service, so the DPA listener receives the Service's lifecycle events
        // when tomcat.start() runs.
        tomcat.getService().addLifecycleListener(new DpaServerLifecycleListener());
        final Connector connector = new Connector("HTTP/1.1");
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric port. A value
        // of 0 makes Tomcat bind a free port, which getPort then reports.
        connector.setPort(Integer.parseInt(settings.getProperty("dpa.https.port")));
        connector.setScheme("https");
        connector.setSecure(true);
        connector.setProperty("SSLEnabled", "true");
        // Each keystore setting is set only when non-blank, leaving Tomcat's default for the
        // others. Only keystoreFile is joined to the base, so conf/keystore.jks becomes the file
        // conf/keystore.jks under the base folder.
        for (String name : new String[] {"keystoreFile", "keystorePass", "keystoreType", "keyPass", "keyAlias"}) {
            final String value = settings.getProperty("dpa.https." + name);
            if (value != null && !value.isBlank()) {
                connector.setProperty(name, name.equals("keystoreFile") ? new File(base, value).getPath() : value);
            }
        }
        tomcat.getService().addConnector(connector);
        // Registering the connector here means getPort's tomcat.getConnector() returns this HTTPS
        // connector rather than creating a default one.
        tomcat.setConnector(connector);

        final XmlWebApplicationContext applicationContext = new XmlWebApplicationContext();
        // The context is only configured here; the ContextLoaderListener refreshes it when the web
        // context starts.
        applicationContext.setConfigLocation("classpath:META-INF/dpa-server.xml");
        // addFirst gives these settings precedence over system properties and environment
        // variables when Spring resolves placeholders.
        applicationContext.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource(SETTINGS, settings));

        // The empty path makes this the root context, serving every URL under the server.
        final Context context = tomcat.addContext("", new File(base, "webapps/ROOT").getPath());
        Tomcat.addServlet(context, "default", new DefaultServlet());
        // Mapping the default servlet to / serves static files from webapps/ROOT for any request
        // that no other mapping claims.
        context.addServletMappingDecoded("/", "default");
        // The filter and Spring listener are added while the context starts; the filter covers
        // every path and, with isMatchAfter false, runs before filters mapped by other means.
        context.addServletContainerInitializer((classes, servletContext) -> {
            servletContext.addFilter("contentSecurityPolicyFilter", new ContentSecurityPolicyFilter())
                    .addMappingForUrlPatterns(null, false, "/*");
            servletContext.addListener(new ContextLoaderListener(applicationContext));
        }, null);

        tomcat.start();
        // A failed Spring refresh is logged but does not make tomcat.start() throw, so the
        // context's state is checked here and the server is shut down before the failure is
        // reported.
        if (!applicationContext.isActive()) {
            tomcat.stop();
            tomcat.destroy();
            throw new IllegalStateException("The Spring context of the program did not start; see the log.");
        }
        return new DpaServer(tomcat, applicationContext);
    }

    public WebApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public int getPort() {
        // The port actually bound, which differs from the configured one when 0 was configured.
        return tomcat.getConnector().getLocalPort();
    }

    /**
     * stop halts the context and connector, and destroy then releases them; after destroy, this
     * Tomcat cannot be started again.
     */
    public void stop() throws LifecycleException {
        tomcat.stop();
        tomcat.destroy();
    }
}
