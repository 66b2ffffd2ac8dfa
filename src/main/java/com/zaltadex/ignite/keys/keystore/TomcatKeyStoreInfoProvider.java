/*
 * Finds keystore settings from a running Tomcat server, which is either passed in through
 * setServer or looked up through JMX on the first call and then kept in the field. The services
 * and connectors are scanned in order, and the first connector whose SSLEnabled property reads
 * "true" (in any case) supplies the file, passwords, alias and type. Each setting falls back to a
 * default when the property is absent. If no connector is SSL-enabled, or the lookup fails,
 * INVALID_KEYSTORE_INFO is returned.
 */
package com.zaltadex.ignite.keys.keystore;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.catalina.Server;
import org.apache.catalina.Service;
import org.apache.catalina.connector.Connector;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Implementation of a KeyStoreInfoProvider that retrieves the KeyStore information from Tomcat's server.
 *
 */
public class TomcatKeyStoreInfoProvider implements KeyStoreInfoProvider {
    private static final String SSL_ENABLED = "SSLEnabled";
    private static final String KEYSTORE_FILE = "keystoreFile";
    private static final String KEYSTORE_PASSWORD = "keystorePass";
    private static final String KEY_PASSWORD = "keyPass";
    private static final String KEY_ALIAS = "keyAlias";
    private static final String KEYSTORE_TYPE = "keystoreType";
    /**
     * Resolves to the user's home directory plus ".keystore", for example /home/app/.keystore on a
     * Unix-like system.
     */
    private static final String DEFAULT_FILE = System.getProperty("user.home") +
                                               System.getProperty("file.separator") + ".keystore";
    private static final String DEFAULT_PASSWORD = "changeit";
    private static final String DEFAULT_KEYSTORE_TYPE = "PKCS12";

    /**
     * The reference to the tomcat server that already has a KeyStore loaded.
     */
    private Server server;
    private static final Log log = LogFactory.getLog(TomcatKeyStoreInfoProvider.class);

    /**
     * Gets the KeyStoreInfo from the first SSL-enabled connector of the Tomcat server.
     *
     * @return The KeyStoreInfo, or INVALID_KEYSTORE_INFO if none could be found.
     */
    @Override
    public KeyStoreInfo getKeyStoreInfo() {
        // Any failure here leaves the field null, so the next call tries the lookup again.
        if (server == null) {
            try {
                // findMBeanServer(null) returns every registered MBean server; get(0) takes the
                // first and throws if there is none.
                MBeanServer mBeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
                ObjectName name = new ObjectName("Catalina", "type", "Server");
                server = (Server) mBeanServer.getAttribute(name, "managedResource");
            } catch (Exception e) {
                log.warn("Warning unable to get the Tomcat server: ", e);
                return INVALID_KEYSTORE_INFO;
            }
        }

        for (Service service : server.findServices()) {
            for (Connector connector : service.findConnectors()) {
                // A missing property counts as "false", so only connectors that explicitly enable
                // SSL are used.
                String sslEnabled = getConnectorAttributeWithDefault(connector, SSL_ENABLED, "false");
                if ("true".equalsIgnoreCase(sslEnabled)) {
                    String file = getConnectorAttributeWithDefault(connector, KEYSTORE_FILE, DEFAULT_FILE);
                    String keystorePassword = getConnectorAttributeWithDefault(connector, KEYSTORE_PASSWORD,
                         DEFAULT_PASSWORD);
                    // The default here is the keystore password resolved just above, not
                    // DEFAULT_PASSWORD, so this line must follow it.
                    String keyPassword = getConnectorAttributeWithDefault(connector, KEY_PASSWORD, keystorePassword);
                    // The alias has no default and stays null when unset.
                    String alias = getConnectorAttributeWithDefault(connector, KEY_ALIAS, null);
                    String type = getConnectorAttributeWithDefault(connector, KEYSTORE_TYPE, DEFAULT_KEYSTORE_TYPE);
                    // Returns at the first match, so any later SSL connectors are ignored.
                    return new KeyStoreInfo(file, keystorePassword, keyPassword, alias,type);
                }
            }
        }

        return INVALID_KEYSTORE_INFO ;
    }

    private String getConnectorAttributeWithDefault(Connector connector, String attributeName, String defaultValue){
        // A non-null value is turned into text with toString, so a Boolean true becomes "true".
        Object rawValue = connector.getProperty(attributeName);
        if(rawValue != null){
            return rawValue.toString();
        }
        return defaultValue;
    }

    /**
     * Sets the tomcat server to be used.
     * @param server The Tomcat server.
     */
    public void setServer(Server server) {
        // Null is rejected, so once a server is set the JMX lookup is skipped.
        if (server == null) {
            throw new IllegalArgumentException("Server argument cannot be null");
        }
        this.server = server;
    }

}
