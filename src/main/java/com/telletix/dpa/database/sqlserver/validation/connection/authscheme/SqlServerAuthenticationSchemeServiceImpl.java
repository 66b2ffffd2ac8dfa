/*
 * Supplies SQL Server login properties and validation rules, chosen by the authentication schema
 * on the connection properties. Both public methods look up the provider for that schema and
 * delegate to it. The password, Windows and SSO providers are built once per instance into an
 * immutable map. Each provider pairs a property map for the driver with a set of validators whose
 * results are merged into one ValidationContext. The SQL-specific host and port validators wrap
 * the shared ones with a slash rule and a named-instance rule.
 */
package com.telletix.dpa.database.sqlserver.validation.connection.authscheme;

import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.sqlserver.validation.connection.domain.SqlServerDatabaseConnectionProperties;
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

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Service for supplying authentication properties to connect to a Microsoft SQL Server database.
 */
public class SqlServerAuthenticationSchemeServiceImpl
    extends
    AbstractAuthenticationSchemeServiceImpl<SqlServerDatabaseConnectionProperties> {

    /**
     * Map.of gives a fixed map with three entries, so schema values other than these three have no
     * provider here. It is built in the field initializer, so each helper below runs once per
     * service instance.
     */
    private final Map<AuthenticationSchema, AuthenticationSchemePropertiesProvider<SqlServerDatabaseConnectionProperties>> propertiesProviderMap =
        Map.of(
            AuthenticationSchema.PASSWORD, getPasswordAuthSchemeProvider(),
            AuthenticationSchema.WINDOWS_AUTHENTICATION, getWindowsAuthSchemeProvider(),
            AuthenticationSchema.SSO, getSsoAuthSchemeProvider()
        );

    @Override
    public Map<String, String> getAuthenticationSchemeProperties(
        SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
        // getAuthService is inherited; it resolves the provider for the given schema before the
        // call is forwarded.
        return getAuthService(databaseConnectionProperties.getAuthenticationSchema())
            .getAuthenticationSchemeProperties(databaseConnectionProperties);
    }

    @Override
    public ValidationContext validateAuthenticationSchemeProperties(
        SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
        return getAuthService(databaseConnectionProperties.getAuthenticationSchema())
            .validateAuthenticationSchemeProperties(databaseConnectionProperties);
    }

    /**
     * Exposes the schema-to-provider map built above.
     */
    protected Map<AuthenticationSchema, AuthenticationSchemePropertiesProvider<SqlServerDatabaseConnectionProperties>> getDatabaseAuthSchemaPropertyProviders() {
        return propertiesProviderMap;
    }

    /**
     * Password login requires host, port, monitoring user and password all to pass.
     */
    private PasswordAuthenticationSchemePropertiesProvider<SqlServerDatabaseConnectionProperties> getPasswordAuthSchemeProvider() {
        return new PasswordAuthenticationSchemePropertiesProvider<>(Set.of(
            getSqlHostValidator(), getSqlPortValidator(),
            new MonitoringUserValidator(), new PasswordValidator()
        ));
    }

    private AuthenticationSchemePropertiesProvider<SqlServerDatabaseConnectionProperties> getWindowsAuthSchemeProvider() {
        return new AuthenticationSchemePropertiesProvider<>() {

            @Override
            public Map<String, String> getAuthenticationSchemeProperties(SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
                // Starts from the shared login properties and adds integrated security. The domain
                // is written only when non-null, so a blank but non-null domain is still sent.
                Map<String, String> connPropsMap = AuthenticationSchemeUtils.getLogInProperties(databaseConnectionProperties);
                connPropsMap.put("integratedSecurity", "true");
                if (databaseConnectionProperties.getDomain() != null) {
                    connPropsMap.put("domain", databaseConnectionProperties.getDomain());
                }
                // gMSA accounts use NativeAuthentication; every other Windows login uses NTLM.
                connPropsMap.put("authenticationScheme",
                    databaseConnectionProperties.isGmsaAuth() ? "NativeAuthentication" : "NTLM");

                return connPropsMap;
            }

            @Override
            public ValidationContext validateAuthenticationSchemeProperties(
                SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
                ValidationContext validationContext = new ValidationContext();
                // With gMSA only host and port are checked; otherwise user, password and the
                // domain-user rule also apply. Set.of has no fixed iteration order, so entries
                // land in the context in no set order.
                Set<AuthenticationSchemeValidator<SqlServerDatabaseConnectionProperties>> validators =
                    databaseConnectionProperties.isGmsaAuth()
                        ? Set.of(getSqlHostValidator(), getSqlPortValidator())
                        : Set.of(
                        getSqlHostValidator(), getSqlPortValidator(),
                        new MonitoringUserValidator(), new PasswordValidator(),
                        domainUserNameValidator());
                validators.forEach(
                    validator -> validationContext.addAll(
                        validator.validate(databaseConnectionProperties))
                );

                return validationContext;
            }
        };
    }

    private AuthenticationSchemePropertiesProvider<SqlServerDatabaseConnectionProperties> getSsoAuthSchemeProvider() {
        return new AuthenticationSchemePropertiesProvider<>() {

            @Override
            public Map<String, String> getAuthenticationSchemeProperties(SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
                // Sends only integratedSecurity=true, with no user name or password, and reads
                // nothing from the connection properties.
                Map<String, String> connPropsMap = new HashMap<>();
                connPropsMap.put("integratedSecurity", "true");
                return connPropsMap;
            }

            @Override
            public ValidationContext validateAuthenticationSchemeProperties(
                SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
                ValidationContext validationContext = new ValidationContext();
                // Only host and port are checked for SSO, since this scheme sends no credentials.
                Set<AuthenticationSchemeValidator<SqlServerDatabaseConnectionProperties>> validators = Set.of(
                    getSqlHostValidator(), getSqlPortValidator());
                validators.forEach(
                    validator -> validationContext.addAll(
                        validator.validate(databaseConnectionProperties))
                );
                return validationContext;
            }
        };
    }

    private AuthenticationSchemeValidator<SqlServerDatabaseConnectionProperties> domainUserNameValidator() {
        return databaseConnectionProperties -> {
            ValidationContext validationContext = new ValidationContext();
            // && binds tighter than ||, so either condition alone fails the check. User corp/alice
            // with domain CORP fails, user alice with an empty domain fails, and a null user with
            // domain CORP passes.
            if (databaseConnectionProperties.getUsername() != null
                && databaseConnectionProperties.getUsername().contains("/")
                || StringUtils.isBlank(databaseConnectionProperties.getDomain())) {
                validationContext.addValidationContext(
                    ValidationContextCategory.MONITORING_DOMAIN_USER, "Invalid domain user name."
                );
            }
            return validationContext;
        };
    }

    private HostValidator<SqlServerDatabaseConnectionProperties> getSqlHostValidator() {
        return new HostValidator<>() {

            @Override
            public ValidationContext validate(SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
                ValidationContext validationContext = new ValidationContext();
                // The base HostValidator checks run first and their entries are kept; the slash
                // rule below only adds to them.
                validationContext.addAll(super.validate(databaseConnectionProperties));

                // A single '/' in the host, as in db1/inst, is enough to add the HOST entry.
                if (databaseConnectionProperties.getHost() != null
                    && databaseConnectionProperties.getHost().contains("/")) {
                    validationContext.addValidationContext(ValidationContextCategory.HOST, "Host name cannot contain multiple forward slashes (/)");
                }

                return validationContext;
            }
        };
    }

    private PortValidator<SqlServerDatabaseConnectionProperties> getSqlPortValidator() {
        return new PortValidator<>() {

            @Override
            public ValidationContext validate(SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
                ValidationContext validationContext = new ValidationContext();
                // Named instances are addressed by instance name in the URL, so their port is not
                // checked at all; other hosts are checked by getGcpPortValidator from the base
                // validator.
                if (!databaseConnectionProperties.isNamedInstance()) {
                    return getGcpPortValidator().validate(databaseConnectionProperties);
                }
                return validationContext;
            }
        };
    }
}
