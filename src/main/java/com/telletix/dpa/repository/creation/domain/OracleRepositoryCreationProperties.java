/*
 * Holds the Oracle repository creation settings. It takes the shared fields through the base
 * constructor and adds four Oracle-specific strings: service name, SID, TNS descriptor and
 * tablespace. All four are copied from OracleRepositoryCreationPropertiesBuilder when it builds,
 * so later changes to the builder do not reach an instance that is already built. equals and
 * hashCode cover all four together with the base class result.
 */
package com.telletix.dpa.repository.creation.domain;

import com.telletix.dpa.repository.creation.domain.builders.OracleRepositoryCreationPropertiesBuilder;

import java.util.Objects;

public class OracleRepositoryCreationProperties
        extends RepositoryCreationProperties
{
    /**
     * Each of these four fields is null unless the matching with-method was called on the builder.
     * Nothing here requires one or more of service name, SID or TNS descriptor to be set.
     */
    private final String serviceName;
    private final String sid;
    private final String tnsDescriptor;
    private final String tablespace;

    public OracleRepositoryCreationProperties(OracleRepositoryCreationPropertiesBuilder builder)
    {
        super(builder);

        serviceName = builder.getServiceName();
        sid = builder.getSid();
        tnsDescriptor = builder.getTnsDescriptor();
        tablespace = builder.getTablespace();
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public String getSid()
    {
        return sid;
    }

    public String getTnsDescriptor()
    {
        return tnsDescriptor;
    }

    public String getTablespace()
    {
        return tablespace;
    }

    @Override
    public String toString()
    {
        return "OracleRepositoryProperties{" +
                "serviceName='" + serviceName + '\'' +
                ", sid='" + sid + '\'' +
                ", tnsDescriptor='" + tnsDescriptor + '\'' +
                ", tablespace='" + tablespace + '\'' +
                ", " + super.toString() +
                '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The exact runtime class must match, so a subclass with the same values still compares
        // unequal.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }
        OracleRepositoryCreationProperties that = (OracleRepositoryCreationProperties) o;
        // Objects.equals treats two nulls as equal, so two instances that both omit the SID, for
        // example, can still match.
        return Objects.equals(serviceName, that.serviceName) &&
                Objects.equals(sid, that.sid) &&
                Objects.equals(tnsDescriptor, that.tnsDescriptor) &&
                Objects.equals(tablespace, that.tablespace);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), serviceName, sid, tnsDescriptor, tablespace);
    }
}
