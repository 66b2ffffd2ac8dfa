/*
 * Finds Oracle naming configuration files by name inside one directory. The directory comes from a
 * system property, or from a fixed relative default when that property is unset. Relative
 * locations go through FileUtils.getFileFromPathRelativeToTomcatDirectory, and absolute ones are
 * used unchanged. getConfigurationFile rebuilds that directory on every call, joins the file name
 * to it, and returns the file only when the path exists, logging at debug otherwise.
 */
package com.telletix.dpa.database.oracle.config;

import com.zaltadex.iwc.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleNameResolutionConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(OracleNameResolutionConfig.class);

    public static final String TNSNAMES_FILE = "tnsnames.ora";
    public static final String LDAP_FILE = "ldap.ora";
	public static final String SQLNET_FILE = "sqlnet.ora";
	
	private static final String ORACLE_CONF_FILES_LOCATION_PROPERTY = "com.zaltadex.ignite.oracleConfigurationDirectory";
	private static final String DEFAULT_ORACLE_CONF_FILES_LOCATION = "./ignite_config/oracle_config";

    public Optional<File> getConfigurationFile(String fileName) {
		Path path = Path.of(getOracleConfigDirectory().toString(), fileName);

		if (Files.exists(path)) {
			return Optional.of(path.toFile());
		} else {
			LOGGER.debug("Configuration file {} does not exist.", fileName);
			return Optional.empty();
		}
	}

	Path getOracleConfigDirectory() {
		// Read again on every call, so a changed property takes effect on the next lookup.
		String oraConfigLocation = Optional.ofNullable(System.getProperty(ORACLE_CONF_FILES_LOCATION_PROPERTY, null))
				.orElse(DEFAULT_ORACLE_CONF_FILES_LOCATION);
		return resolveConfigDirectory(oraConfigLocation);
	}

	private Path resolveConfigDirectory(String location) {
		Path locationPath = Path.of(location);
		if (!locationPath.isAbsolute()) {
			return FileUtils.getFileFromPathRelativeToTomcatDirectory(OracleNameResolutionConfig.class, location).toPath();
		} else {
			return locationPath;
		}
	}

}
