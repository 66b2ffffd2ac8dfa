package com.telletix.dpa.database.sybase.validation.connection.authscheme;

import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.sybase.validation.connection.domain.SybaseDatabaseConnectionProperties;
import com.telletix.dpa.database.validation.connection.authscheme.AbstractAuthenticationSchemeServiceImpl;
import com.telletix.dpa.database.validation.connection.authscheme.AuthenticationSchemePropertiesProvider;
import com.telletix.dpa.database.validation.connection.authscheme.PasswordAuthenticationSchemePropertiesProvider;
import com.telletix.dpa.database.validation.domain.ValidationContext;

import java.util.Map;

public class SybaseAuthenticationSchemeServiceImpl
  extends AbstractAuthenticationSchemeServiceImpl<SybaseDatabaseConnectionProperties> {

  /**
   * Only PASSWORD has a provider for Sybase. Map.of gives an immutable map that rejects null keys
   * and values, so the schemes cannot change at runtime.
   */
  private final Map<AuthenticationSchema, AuthenticationSchemePropertiesProvider<SybaseDatabaseConnectionProperties>>
      propertiesProviderMap = Map.of(AuthenticationSchema.PASSWORD, new PasswordAuthenticationSchemePropertiesProvider());

  public SybaseAuthenticationSchemeServiceImpl() {
    super();
  }

  /**
   * Returns authentication scheme properties for a given auth scheme and database connection properties.
   *
   * @param properties    database connection properties.
   * @return A map of properties with properties necessary for a given auth scheme.
   */
  @Override
  public Map<String, String> getAuthenticationSchemeProperties(SybaseDatabaseConnectionProperties properties) {
    // The schema stored in the properties picks the provider, so properties and schema always come
    // from the same object.
    return getAuthService(properties.getAuthenticationSchema())
      .getAuthenticationSchemeProperties(properties);
  }

  /**
   * Validates properties for a given auth scheme and database.
   *
   * @param properties Database connection properties.
   * @return {@link ValidationContext} with validation results.
   */
  @Override
  public ValidationContext validateAuthenticationSchemeProperties(SybaseDatabaseConnectionProperties properties) {
    // Validation goes through the same provider lookup as property building, so both follow the
    // same schema.
    return getAuthService(properties.getAuthenticationSchema())
      .validateAuthenticationSchemeProperties(properties);
  }

  /**
   * The base class uses this map for its schema lookup, and every call returns the same shared
   * immutable instance.
   */
  @Override
  protected Map<AuthenticationSchema, AuthenticationSchemePropertiesProvider<SybaseDatabaseConnectionProperties>>
      getDatabaseAuthSchemaPropertyProviders() {
    return propertiesProviderMap;
  }
}
