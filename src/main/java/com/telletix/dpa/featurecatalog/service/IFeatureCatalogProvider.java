package com.telletix.dpa.featurecatalog.service;

/**
 * Defines inbound contract for the feature catalog provider
 */
@FunctionalInterface
public interface IFeatureCatalogProvider {
    /**
     * Retrieves the feature catalog in JSON format
     *
     * @return the catalog in JSON
     */
    String getFeatureCatalogInJson();
}
