/*
 * Reads the JSON feature catalog from a classpath resource as a UTF-8 string on every call, and
 * logs the problem and returns null when the resource is missing or unreadable.
 */
package com.telletix.dpa.featurecatalog.service;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureCatalogProvider implements IFeatureCatalogProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureCatalogProvider.class);

    private static final String FEATURE_CATALOG_FILE_NAME = "catalog.json";

    /**
     * @see IFeatureCatalogProvider#getFeatureCatalogInJson()
     */
    @Override
    public String getFeatureCatalogInJson() {
        LOGGER.trace("Loading Feature Catalog from file [{}]", FEATURE_CATALOG_FILE_NAME);
        // The class loader resolves the name from the classpath root, and try-with-resources
        // closes the stream on every exit path.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(FEATURE_CATALOG_FILE_NAME)) {
            if (in != null) {
                String featureCatalog = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                LOGGER.trace("Loaded Feature Catalog {}: {}", FEATURE_CATALOG_FILE_NAME, featureCatalog);
                return featureCatalog;
            }
            LOGGER.error("Can't find feature catalog {}", FEATURE_CATALOG_FILE_NAME);
        } catch (IOException ex) {
            LOGGER.error("Can't read feature catalog {} due to I/O error", FEATURE_CATALOG_FILE_NAME, ex);
        }
        // Reached only after a missing resource or an I/O error, so callers must handle null.
        return null;
    }
}
