/*
 * Holds the settings gathered for creating a repository: a builder supplies every value once
 * through the constructor, the fields are final, and getters hand them back unchanged. Equality
 * and hashing cover all eleven fields, with the password array compared and hashed by content so
 * that two instances built from the same inputs match.
 */
package com.telletix.dpa.repository.creation.domain;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.repository.creation.domain.builders.RepositoryCreationPropertiesBuilder;
import com.telletix.dpa.repository.domain.ConnectionSchema;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryCreationProperties
{
    @NotNull
    private final DatabaseType databaseType;
    @NotNull
    private final String contactEmail;

    @Nullable
    private final String contactName;

    @Nullable
    private final String host;
    @Nullable
    private final Integer port;
    @Nullable
    private final String fullUserName;
    @Nullable
    private final char[] password;

    @NotNull
    private final Map<String, String> jdbcDriverProperties;
    @NotNull
    private final Map<String, String> additionalProperties;

    @Nullable
    private final String credentialsRequest;
    @Nullable

    private final ConnectionSchema connectionSchema;

    /**
     * Reads each value from the builder's getters with no checks, so the NotNull annotations on
     * the fields hold only if the builder supplies values; the maps and the password array are
     * stored as the references the builder returns.
     */
    public RepositoryCreationProperties(RepositoryCreationPropertiesBuilder<?> builder)
    {
        this.databaseType = builder.getType();
        this.contactEmail = builder.getContactEmail();
        this.contactName = builder.getContactName();
        this.host = builder.getHost();
        this.port = builder.getPort();
        this.fullUserName = builder.getFullUserName();
        this.password = builder.getPassword();
        this.jdbcDriverProperties = builder.getJdbcDriverProperties();
        this.additionalProperties = builder.getAdditionalProperties();
        this.credentialsRequest = builder.getCredentialsRequest();
        this.connectionSchema = builder.getConnectionSchema();
    }

    public DatabaseType getDatabaseType()
    {
        return databaseType;
    }

    public String getContactName()
    {
        return contactName;
    }

    public String getContactEmail()
    {
        return contactEmail;
    }

    public String getHost()
    {
        return host;
    }

    public Integer getPort()
    {
        return port;
    }

    public String getFullUserName()
    {
        return fullUserName;
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes what equals and
     * hashCode see for this instance.
     */
    public char[] getPassword()
    {
        return password;
    }

    /**
     * Builds a new String from the password characters, or returns null when no password was set.
     */
    public String getStringPassword()
    {
        return getPassword() != null ? String.valueOf(getPassword()) : null;
    }

    public Map<String, String> getJdbcDriverProperties()
    {
        return jdbcDriverProperties;
    }

    public Map<String, String> getAdditionalProperties()
    {
        return additionalProperties;
    }

    public String getCredentialsRequest()
    {
        return credentialsRequest;
    }

    public ConnectionSchema getConnectionSchema()
    {
        return connectionSchema;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Requiring the exact same class rather than using instanceof means an instance of a
        // subclass is never equal to an instance of this class.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        RepositoryCreationProperties that = (RepositoryCreationProperties) o;
        // The password is compared with Arrays.equals, which checks the characters rather than
        // array identity; databaseType and connectionSchema are compared with ==.
        return databaseType == that.databaseType &&
                Objects.equals(contactEmail, that.contactEmail) &&
                Objects.equals(contactName, that.contactName) &&
                Objects.equals(host, that.host) &&
                Objects.equals(port, that.port) &&
                Objects.equals(fullUserName, that.fullUserName) &&
                Arrays.equals(password, that.password) &&
                Objects.equals(jdbcDriverProperties, that.jdbcDriverProperties) &&
                Objects.equals(additionalProperties, that.additionalProperties) &&
                Objects.equals(credentialsRequest, that.credentialsRequest) &&
                connectionSchema == that.connectionSchema;
    }

    @Override
    public int hashCode()
    {
        // Objects.hash would hash the password array by identity, so the password is left out here
        // and added below by content, which keeps hashCode consistent with equals.
        int result = Objects.hash(databaseType, contactEmail, contactName, host, port, fullUserName, jdbcDriverProperties,
                additionalProperties, credentialsRequest, connectionSchema);
        return 31 * result + Arrays.hashCode(password);
    }
}
