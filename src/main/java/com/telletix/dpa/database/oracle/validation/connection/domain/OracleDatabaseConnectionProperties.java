/*
 * Holds the Oracle-specific connection fields on top of the common ones kept by the superclass.
 * The values are copied once from the builder into final fields, so an instance does not change
 * after construction. Any of the five fields may be null; missing or blank values are reported by
 * the authentication-scheme validators, not here.
 */
package com.telletix.dpa.database.oracle.validation.connection.domain;

import com.telletix.dpa.database.oracle.validation.connection.domain.builders.OracleDatabaseConnectionPropertiesBuilder;
import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class OracleDatabaseConnectionProperties extends DatabaseConnectionProperties {
  @Nullable
  private final String sid;
  @Nullable
  private final String serviceName;
  @Nullable
  private final String tnsDescriptor;
  @Nullable
  private final String ldapName;
  @Nullable
  private final String tnsName;

  public OracleDatabaseConnectionProperties(OracleDatabaseConnectionPropertiesBuilder builder) {
    // The superclass copies the shared fields from the same builder before the Oracle fields are
    // read.
    super(builder);
    this.sid = builder.getSid();
    this.serviceName = builder.getServiceName();
    this.tnsDescriptor = builder.getTnsDescriptor();
    this.ldapName = builder.getLdapName();
    this.tnsName = builder.getTnsName();

  }

  @Nullable
  public String getSid() {
    return sid;
  }

  @Nullable
  public String getServiceName() {
    return serviceName;
  }

  @Nullable
  public String getTnsDescriptor() {
    return tnsDescriptor;
  }

  @Nullable
  public String getLdapName() {
    return ldapName;
  }

  @Nullable
  public String getTnsName() {
    return tnsName;
  }

  @Override
  public String toString() {
    return "OracleDatabaseConnectionProperties{" +
        "sid='" + sid + '\'' +
        ", serviceName='" + serviceName + '\'' +
        ", tnsDescriptor='" + tnsDescriptor + '\'' +
        ", ldapName='" + ldapName + '\'' +
        ", tnsName='" + tnsName + '\'' +
        super.toString() +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass instead of using instanceof means an instance never equals one of a
    // subclass, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Shared fields are compared first through the superclass. Only then are the five Oracle
    // fields checked, each with null-safe Objects.equals.
    if (!super.equals(o)) {
      return false;
    }
    OracleDatabaseConnectionProperties that = (OracleDatabaseConnectionProperties) o;
    return Objects.equals(sid, that.sid) && Objects.equals(serviceName,
        that.serviceName) && Objects.equals(tnsDescriptor,
        that.tnsDescriptor) && Objects.equals(ldapName, that.ldapName)
        && Objects.equals(tnsName, that.tnsName);
  }

  @Override
  public int hashCode() {
    // Includes the superclass hash, so objects that are equal under equals always hash alike.
    return Objects.hash(super.hashCode(), sid, serviceName, tnsDescriptor, ldapName, tnsName);
  }
}
