package com.telletix.dpa.database.validation.connection.authscheme;

import com.zaltadex.ignite.common.parameters.service.ParameterService;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.validation.connection.authscheme.validators.PortValidator;
import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;

import java.util.Map;

/**
 * Base implementation of {@link AuthenticationSchemePropertiesProvider} which looks up the properties provider
 * for a specified authentication schema.
 */
public abstract class AbstractAuthenticationSchemeServiceImpl<T extends DatabaseConnectionProperties> implements AuthenticationSchemePropertiesProvider<T> {

    private ParameterService parameterService;

    public void setParameterService(ParameterService parameterService) {
        this.parameterService = parameterService;
    }

    /**
     * Method returns an implementation of {@link AuthenticationSchemePropertiesProvider} based on {@link AuthenticationSchema}
     *
     * @param authenticationSchema authenticationSchema
     * @return the implementation of an AuthenticationSchemePropertiesProvider
     */
    protected AuthenticationSchemePropertiesProvider<T> getAuthService(AuthenticationSchema authenticationSchema) {
        // The provider map is fetched from the subclass on every lookup.
        Map<AuthenticationSchema, AuthenticationSchemePropertiesProvider<T>> propertiesProviderMap = getDatabaseAuthSchemaPropertyProviders();
        // Presence is checked with containsKey, so a key mapped to null returns null instead of
        // throwing.
        if (!propertiesProviderMap.containsKey(authenticationSchema)) {
            throw new IllegalArgumentException("Authentication Scheme Properties Provider not defined for authentication scheme [" + authenticationSchema + "]");
        }
        return propertiesProviderMap.get(authenticationSchema);
    }

    /**
     * Port validator that additionally rejects the port reserved for the Google Cloud SQL Auth proxy.
     */
    protected PortValidator<T> getGcpPortValidator() {
        return new PortValidator<T>() {
            @Override
            public ValidationContext validate(T databaseConnectionProperties) {
                // The normal 1–65535 range check runs first. The reserved-port error is added to
                // the same context.
                ValidationContext validationResult = super.validate(databaseConnectionProperties);
                // The reserved port is read from the parameter repository on every validation, so
                // a changed value applies on the next call. It is read even for non-Google Cloud
                // connections.
                int forbiddenPortGCP = parameterService.getRepositoryParameterValueByName("GCP_CLOUD_SQL_PROXY_PORT").getInteger();
                // The port is reserved only for Google Cloud connections. Other hosts may use it.
                if (databaseConnectionProperties.isGoogleCloud() && databaseConnectionProperties.getPort() == forbiddenPortGCP) {
                    validationResult.addValidationContext(
                            ValidationContextCategory.PORT,
                            "Port " + forbiddenPortGCP + " cannot be used. It is reserved for the Google Cloud Platform SQL Auth proxy server.");
                }
                return validationResult;
            }
        };
    }

    /**
     * Method returns a Map of {@link AuthenticationSchemePropertiesProvider} implementations keyed by {@link AuthenticationSchema}
     * @return the map of properties providers per {@link AuthenticationSchema}
     */
    protected abstract Map<AuthenticationSchema, AuthenticationSchemePropertiesProvider<T>> getDatabaseAuthSchemaPropertyProviders();

}
