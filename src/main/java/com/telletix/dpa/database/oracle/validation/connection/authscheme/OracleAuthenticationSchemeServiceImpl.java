/*
 * Checks and assembles Oracle connection settings by authentication schema. Each of the four
 * schemas (password, TNS descriptor, AD, TNS name) maps to a provider that builds login properties
 * and runs a set of validators. The two public methods read the schema from the connection
 * properties and forward the call to the provider that the inherited getAuthService returns for
 * it. Each validator returns a ValidationContext of category-to-message findings, and these are
 * merged, so every failing check is reported rather than only the first.
 */
package com.telletix.dpa.database.oracle.validation.connection.authscheme;

import com.telletix.dpa.database.oracle.validation.connection.domain.OracleDatabaseConnectionProperties;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.validation.connection.authscheme.AbstractAuthenticationSchemeServiceImpl;
import com.telletix.dpa.database.validation.connection.authscheme.AuthenticationSchemePropertiesProvider;
import com.telletix.dpa.database.validation.connection.authscheme.PasswordAuthenticationSchemePropertiesProvider;
import com.telletix.dpa.database.validation.connection.authscheme.utils.AuthenticationSchemeUtils;
import com.telletix.dpa.database.validation.connection.authscheme.validators.AuthenticationSchemeValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.HostValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.MonitoringUserValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.PasswordValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.PortValidator;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class OracleAuthenticationSchemeServiceImpl
    extends AbstractAuthenticationSchemeServiceImpl<OracleDatabaseConnectionProperties> {

  /**
   * Built once per instance with Map.of, so the map is immutable and a duplicate key or a null
   * provider would fail construction. The AD schema is served by the provider that checks the LDAP
   * name.
   */
  private final Map<AuthenticationSchema, AuthenticationSchemePropertiesProvider<OracleDatabaseConnectionProperties>> propertiesProviderMap = Map.of(
      AuthenticationSchema.PASSWORD, getPasswordAuthSchemeProvider(),
      AuthenticationSchema.TNS_DESCRIPTOR, getTnsDescriptorAuthSchemeProvider(),
      AuthenticationSchema.AD, getLdapAuthSchemeProvider(),
      AuthenticationSchema.TNS_NAME, getTnsNameAuthSchemeProvider()
  );

  @Override
  public Map<String, String> getAuthenticationSchemeProperties(
      OracleDatabaseConnectionProperties databaseConnectionProperties) {
    // Both public entry points pick the provider by the schema stored on the properties. What
    // happens for a schema missing from the map depends on the inherited getAuthService.
    return getAuthService(databaseConnectionProperties.getAuthenticationSchema())
        .getAuthenticationSchemeProperties(databaseConnectionProperties);
  }

  @Override
  public ValidationContext validateAuthenticationSchemeProperties(
      OracleDatabaseConnectionProperties databaseConnectionProperties) {
    return getAuthService(databaseConnectionProperties.getAuthenticationSchema())
        .validateAuthenticationSchemeProperties(databaseConnectionProperties);
  }

  /**
   * Hands the base class the same map instance on every call.
   */
  @Override
  protected Map<AuthenticationSchema, AuthenticationSchemePropertiesProvider<OracleDatabaseConnectionProperties>> getDatabaseAuthSchemaPropertyProviders() {
    return propertiesProviderMap;
  }

  /**
   * Password login needs host, port, monitoring user and password, plus a service name or SID.
   * This runs once, while the map is built.
   */
  private PasswordAuthenticationSchemePropertiesProvider<OracleDatabaseConnectionProperties> getPasswordAuthSchemeProvider() {
    return new PasswordAuthenticationSchemePropertiesProvider<>(
        Set.of(new HostValidator(),
            new PortValidator(),
            new MonitoringUserValidator(),
            new PasswordValidator(),
            serviceNameOrSidValidator())
    );
  }

  private AuthenticationSchemeValidator<OracleDatabaseConnectionProperties> serviceNameOrSidValidator() {
    return databaseConnectionProperties -> {
      var validationContext = new ValidationContext();
      // StringUtils.isBlank treats null, empty and whitespace-only text as missing, so either
      // field alone passes. For example, serviceName "ORCL" with sid null gives an empty context,
      // while both null gives two findings.
      if (StringUtils.isBlank(
          databaseConnectionProperties.getServiceName()) &&
          StringUtils.isBlank(databaseConnectionProperties.getSid())) {
        // Both categories are flagged together, so each of the two fields carries its own message.
        validationContext.addValidationContext(ValidationContextCategory.SERVICE_NAME,
            "Service name is missing.");
        validationContext.addValidationContext(ValidationContextCategory.SID,
            "SID is missing.");
      }
      return validationContext;
    };
  }

  /**
   * The TNS descriptor, AD and TNS name providers share the same login-properties helper. They
   * differ only in which single string they require besides the monitoring user and password.
   */
  private AuthenticationSchemePropertiesProvider<OracleDatabaseConnectionProperties> getTnsDescriptorAuthSchemeProvider() {
    return new AuthenticationSchemePropertiesProvider<>() {
      @Override
      public Map<String, String> getAuthenticationSchemeProperties(
          OracleDatabaseConnectionProperties databaseConnectionProperties) {
        return AuthenticationSchemeUtils.getLogInProperties(databaseConnectionProperties);
      }

      @Override
      public ValidationContext validateAuthenticationSchemeProperties(
          OracleDatabaseConnectionProperties databaseConnectionProperties) {
        // The set is rebuilt on every call because its validator captures the descriptor read from
        // these properties.
        var validators = Set.of(
            stringPropertyValidator(databaseConnectionProperties.getTnsDescriptor(),
                ValidationContextCategory.TNS_DESCRIPTOR,
                "TNS descriptor is missing.")
        );
        return validateProperties(databaseConnectionProperties, validators);
      }
    };
  }

  private AuthenticationSchemePropertiesProvider<OracleDatabaseConnectionProperties> getLdapAuthSchemeProvider() {
    return new AuthenticationSchemePropertiesProvider<>() {
      @Override
      public Map<String, String> getAuthenticationSchemeProperties(
          OracleDatabaseConnectionProperties databaseConnectionProperties) {
        return AuthenticationSchemeUtils.getLogInProperties(databaseConnectionProperties);
      }

      @Override
      public ValidationContext validateAuthenticationSchemeProperties(
          OracleDatabaseConnectionProperties databaseConnectionProperties) {
        var validators = Set.of(
            stringPropertyValidator(databaseConnectionProperties.getLdapName(),
                ValidationContextCategory.LDAP_NAME,
                "LDAP name is missing.")
        );
        return validateProperties(databaseConnectionProperties, validators);
      }
    };
  }

  private AuthenticationSchemePropertiesProvider<OracleDatabaseConnectionProperties> getTnsNameAuthSchemeProvider() {
    return new AuthenticationSchemePropertiesProvider<>() {
      @Override
      public Map<String, String> getAuthenticationSchemeProperties(
          OracleDatabaseConnectionProperties databaseConnectionProperties) {
        return AuthenticationSchemeUtils.getLogInProperties(databaseConnectionProperties);
      }

      @Override
      public ValidationContext validateAuthenticationSchemeProperties(
          OracleDatabaseConnectionProperties databaseConnectionProperties) {
        var validators = Set.of(
            stringPropertyValidator(databaseConnectionProperties.getTnsName(),
                ValidationContextCategory.TNS_NAME,
                "TNS name is missing.")
        );
        return validateProperties(databaseConnectionProperties, validators);
      }
    };
  }

  /**
   * Checks a value captured at creation time, not the properties later passed to validate. A blank
   * value gives one finding under the given category; anything else gives an empty context.
   */
  private AuthenticationSchemeValidator<OracleDatabaseConnectionProperties> stringPropertyValidator(
      String property,
      ValidationContextCategory category,
      String message) {
    return databaseConnectionProperties -> {
      var validationContext = new ValidationContext();
      if (StringUtils.isBlank(property)) {
        validationContext.addValidationContext(category, message);
        return validationContext;
      }
      return validationContext;
    };
  }

  private ValidationContext validateProperties(
      OracleDatabaseConnectionProperties databaseConnectionProperties,
      Set<AuthenticationSchemeValidator<OracleDatabaseConnectionProperties>> additionalValidators) {
    var validationContext = new ValidationContext();
    // Copied into a HashSet because the caller's Set.of result is immutable and cannot take the
    // common validators.
    Set<AuthenticationSchemeValidator<OracleDatabaseConnectionProperties>> validators = new HashSet<>(
        additionalValidators);
    // Monitoring user and password are required by all three providers that call this method, so
    // they are added here once.
    validators.addAll(Set.of(
        new MonitoringUserValidator<>(),
        new PasswordValidator<>()
    ));

    // Every validator runs and its findings are merged. HashSet iteration order is unspecified, so
    // the merge order is not fixed.
    validators.forEach(validator -> validationContext.addAll(
        validator.validate(databaseConnectionProperties)));
    return validationContext;
  }

}
