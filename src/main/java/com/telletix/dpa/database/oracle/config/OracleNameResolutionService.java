package com.telletix.dpa.database.oracle.config;

import com.telletix.dpa.database.oracle.properties.OracleLdapProperties;
import com.telletix.dpa.database.oracle.properties.OracleSqlNetProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the Oracle naming configuration files (sqlnet.ora, tnsnames.ora,
 * ldap.ora). sqlnet.ora contains the NAMES.DIRECTORY_PATH property, which
 * configures the order in which naming methods are used.
 */
public class OracleNameResolutionService {
	private static final Logger LOGGER = LoggerFactory.getLogger(OracleNameResolutionService.class);

	private final OracleNameResolutionConfig oracleConfig;

	public OracleNameResolutionService(final OracleNameResolutionConfig oracleConfig) {
		this.oracleConfig = oracleConfig;
	}

	/** The folder of the naming configuration files, where Oracle's driver is to look for them too. */
	public String getConfigurationDirectory() {
		return oracleConfig.getOracleConfigDirectory().toString();
	}

	/**
	 * Only checks that the file exists; its content is not read.
	 */
	public boolean getTnsNamesFileExists() {
		return oracleConfig.getConfigurationFile(OracleNameResolutionConfig.TNSNAMES_FILE).isPresent();
	}

	public boolean getLdapFileExists() {
		return oracleConfig.getConfigurationFile(OracleNameResolutionConfig.LDAP_FILE).isPresent();
	}

	/**
	 * Empty when sqlnet.ora is missing or cannot be read.
	 */
	public Optional<OracleSqlNetProperties> getSqlNetProperties() {
		Optional<File> sqlNetFile = oracleConfig.getConfigurationFile(OracleNameResolutionConfig.SQLNET_FILE);

		if (sqlNetFile.isPresent() && getPropertiesFromFile(sqlNetFile.get()).isPresent()) {
			Properties props = getPropertiesFromFile(sqlNetFile.get()).get();
			return Optional.of(new OracleSqlNetProperties(props));
		}

		return Optional.empty();
	}

	/**
	 * Retrieves the properties configured for LDAP in the ldap.ora file
	 *
	 * @return Optional.empty if there are problems reading the LDAP configuration
	 *         or no directory servers are defined.
	 */
	public Optional<OracleLdapProperties> getOracleLdapProperties() {
		Optional<File> ldapFile = oracleConfig.getConfigurationFile(OracleNameResolutionConfig.LDAP_FILE);

		// A missing or unreadable ldap.ora, or one without servers, gives empty.
		if (ldapFile.isPresent() && getPropertiesFromFile(ldapFile.get()).isPresent()) {
			Properties props = getPropertiesFromFile(ldapFile.get()).get();
			OracleLdapProperties ldapProperties = new OracleLdapProperties(props);
			// An ldap.ora without servers is treated as if LDAP were not configured.
			if (ldapProperties.getDirectoryServers().length == 0) {
				String prop = OracleLdapProperties.DIRECTORY_SERVERS_PROPERTY;
				LOGGER.debug("No LDAP servers defined in ldap.ora file [{} = {}]", prop, ldapProperties.getProperty(prop));
				return Optional.empty();
			}
			return Optional.of(ldapProperties);
		}

		return Optional.empty();
	}

	/**
	 * Any failure is logged and becomes empty, including a file removed after the existence check,
	 * so callers cannot tell an unreadable file from an absent one.
	 */
	private Optional<Properties> getPropertiesFromFile(File file) {
		try (InputStream inStream = new FileInputStream(file)) {
			// Read in java.util.Properties format: key and value split at the first '=', ':' or
			// whitespace, and keys are case-sensitive. A value spread over several lines without a
			// trailing backslash is not joined.
			Properties properties = new Properties();
			properties.load(inStream);
			return Optional.of(properties);
		} catch (Exception ex) {
			LOGGER.warn("Error reading Oracle configuration file [{}]", file.getPath(), ex);
			return Optional.empty();
		}
	}
}
