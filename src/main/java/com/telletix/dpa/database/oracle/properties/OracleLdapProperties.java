package com.telletix.dpa.database.oracle.properties;

import com.zaltadex.ignite.common.utils.StringUtils;

import java.util.Properties;

/**
 * Parses ldap.ora entries. Missing or empty entries keep the defaults below.
 */
public class OracleLdapProperties extends OracleNetConfigurationProperties {

	/** Optional, the default admin context; surrounding quotes are stripped. */
	public static final String DEFAULT_ADMIN_CONTEXT_PROPERTY = "DEFAULT_ADMIN_CONTEXT";
	/**
	 * Required, lists the LDAP directory servers that can be searched for naming
	 * info.
	 */
	public static final String DIRECTORY_SERVERS_PROPERTY = "DIRECTORY_SERVERS";

	/**
	 * Defaults when the entry is absent or empty. The raw server list then stays null.
	 */
	private String defaultAdminContext = "";
	private String[] directoryServers = new String[] {};
	private String directoryServerList;

	public OracleLdapProperties(Properties ldapProperties) {
		super(ldapProperties);
		extractDefaultAdminContext();
		extractDirectoryServers();
	}

	private void extractDefaultAdminContext() {
		if (getProperties() != null) {
			String defaultAdminContextProperty = getProperty(DEFAULT_ADMIN_CONTEXT_PROPERTY);
			if (!StringUtils.isEmpty(defaultAdminContextProperty)) {
				String context = defaultAdminContextProperty.trim();
				// Strip extra quotes so we get a proper value.
				if (context.startsWith("\"")) {
					context = context.substring(1);
					// The closing quote is removed only if something else remains, so a value of
					// just two quotes keeps one quote.
					if (context.length() > 1 && context.endsWith("\"")) {
						context = context.substring(0, context.length() - 1);
					}
				}
				this.defaultAdminContext = context;
			}
		}
	}

	private void extractDirectoryServers() {
		if (getProperties() != null) {
			String serverProperty = getProperty(DIRECTORY_SERVERS_PROPERTY);
			if (!StringUtils.isEmpty(serverProperty)) {
				directoryServerList = serverProperty.trim();
				// Strip surrounding parentheses so we get a proper value.
				if (directoryServerList.startsWith("(")) {
					directoryServerList = directoryServerList.substring(1);
					// Likewise "()" keeps ")", which still yields one server entry.
					if (directoryServerList.length() > 1 && directoryServerList.endsWith(")")) {
						directoryServerList = directoryServerList.substring(0, directoryServerList.length() - 1);
					}
				}
				// String.split drops trailing empty entries but keeps empty ones in the middle.
				// E.g. "a:389, b:389:636" becomes "a:389" and "b:389".
				directoryServers = directoryServerList.split(",");
				// Keep host and first port of each server.
				for (int i = 0; i < directoryServers.length; i++) {
					String server = directoryServers[i].trim();
					int index = server.indexOf(":");
					// An entry without a colon is kept as the bare host.
					if (index > -1) {
						// Drop everything from a second colon on.
						index = server.indexOf(":", index + 1);
						if (index > -1) {
							server = server.substring(0, index);
						}
					}
					directoryServers[i] = server;
				}
			}
		}
	}

	public String getDefaultAdminContext() {
		return defaultAdminContext;
	}

	/**
	 * Returns the internal array, so changes by callers are seen here.
	 */
	public String[] getDirectoryServers() {
		return directoryServers;
	}

	public String getDirectoryServerList() {
		return directoryServerList;
	}

}
