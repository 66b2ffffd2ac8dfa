/*
 * Base of all repository creation property builders. It stores the common settings, each through a
 * with-method that returns getThis(), so calls chain in the subclass's type. The database type is
 * fixed by the subclass constructor and has no setter. A concrete builder supplies getThis() and
 * build(), and the properties constructors read the stored values back through the getters here.
 * Defaults are an empty driver property map, an empty additional property map and the
 * DIRECT_CONNECT connection schema. Every other field starts as null.
 */
package com.telletix.dpa.repository.creation.domain.builders;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.repository.domain.ConnectionSchema;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * BuilderType is what each with-method returns. Subclasses bind it to themselves.
 */
public abstract class RepositoryCreationPropertiesBuilder<BuilderType extends GenericRepositoryCreationPropertiesBuilder>
    implements GenericRepositoryCreationPropertiesBuilder
{
    /**
     * Set only in the constructor by the concrete subclass, for example ORACLE or MYSQL.
     */
    private final DatabaseType type;
    @NotNull
    private String contactEmail;
    @Nullable
    private String contactName;
    @Nullable
    private String host;
    @Nullable
    private Integer port;
    @Nullable
    private String fullUserName;
    @Nullable
    private char[] password;
    /**
     * Map.of() is empty and unmodifiable. The with-methods replace the whole map reference and do
     * not merge into it.
     */
    @NotNull
    private Map<String, String> jdbcDriverProperties = Map.of();
    @NotNull
    private Map<String, String> additionalProperties = Map.of();
    @Nullable
    private String credentialsRequest;
    /**
     * Used unless withConnectionSchema is called. Passing null there replaces this default with
     * null.
     */
    @NotNull
    private ConnectionSchema connectionSchema = ConnectionSchema.DIRECT_CONNECT;

    protected RepositoryCreationPropertiesBuilder(DatabaseType type)
    {
        this.type = type;
    }

    /**
     * Implementations must return this. The with-methods return whatever this gives back.
     */
    abstract public BuilderType getThis();

    public BuilderType withContactEmail(String contactEmail)
    {
        this.contactEmail = contactEmail;
        return getThis();
    }

    public BuilderType withContactName(String contactName)
    {
        this.contactName = contactName;
        return getThis();
    }

    public BuilderType withHost(String host)
    {
        this.host = host;
        return getThis();
    }


    public BuilderType withPort(Integer port)
    {
        this.port = port;
        return getThis();
    }

    public BuilderType withFullUsername(String fullUserName)
    {
        this.fullUserName = fullUserName;
        return getThis();
    }

    /**
     * The array is kept by reference, not copied, and is passed on as is to the built properties.
     */
    public BuilderType withPassword(char[] password)
    {
        this.password = password;
        return getThis();
    }

    public BuilderType withJdbcDriverProperties(@NotNull Map<String, String> jdbcDriverProperties)
    {
        this.jdbcDriverProperties = jdbcDriverProperties;
        return getThis();
    }

    public BuilderType withAdditionalProperties(@NotNull Map<String, String> additionalProperties)
    {
        this.additionalProperties = additionalProperties;
        return getThis();
    }

    public BuilderType withCredentialsRequest(String credentialsRequest)
    {
        this.credentialsRequest = credentialsRequest;
        return getThis();
    }

    /**
     * The argument is stored as the connection schema even though its parameter is named
     * authenticationSchema.
     */
    public BuilderType withConnectionSchema(ConnectionSchema authenticationSchema)
    {
        this.connectionSchema = authenticationSchema;
        return getThis();
    }

    public DatabaseType getType()
    {
        return type;
    }

    public String getContactEmail()
    {
        return contactEmail;
    }

    public String getContactName()
    {
        return contactName;
    }

    @Nullable
    public String getHost()
    {
        return host;
    }

    @Nullable
    public Integer getPort()
    {
        return port;
    }

    public String getFullUserName()
    {
        return fullUserName;
    }

    public char[] getPassword()
    {
        return password;
    }

    @NotNull
    public Map<String, String> getJdbcDriverProperties()
    {
        return jdbcDriverProperties;
    }

    @NotNull public Map<String, String> getAdditionalProperties()
    {
        return additionalProperties;
    }

    @Nullable public String getCredentialsRequest()
    {
        return credentialsRequest;
    }

    @NotNull
    public ConnectionSchema getConnectionSchema()
    {
        return connectionSchema;
    }
}
