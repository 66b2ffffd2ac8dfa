/*
 * Collects Oracle connection settings step by step and produces an
 * OracleDatabaseConnectionProperties through build. It fixes the database type to Oracle and
 * declares, for the base builder, the single supported driver and the four accepted authentication
 * schemas. The with methods only store their argument and return the builder for chaining; no
 * checks are made here.
 */
package com.telletix.dpa.database.oracle.validation.connection.domain.builders;

import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.oracle.validation.connection.domain.OracleDatabaseConnectionProperties;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.validation.connection.domain.builders.DatabaseConnectionPropertiesBuilder;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class OracleDatabaseConnectionPropertiesBuilder
    extends DatabaseConnectionPropertiesBuilder<OracleDatabaseConnectionProperties, OracleDatabaseConnectionPropertiesBuilder> {
  private static final Set<JdbcDriver> SUPPORTED_DRIVERS = EnumSet.of(
      JdbcDriver.ORACLE
  );
  /**
   * These four schemas match the keys of the provider map in the Oracle authentication scheme
   * service.
   */
  private static final Set<AuthenticationSchema> SUPPORTED_AUTHENTICATION_SCHEMAS = EnumSet.of(
      AuthenticationSchema.PASSWORD,
      AuthenticationSchema.TNS_DESCRIPTOR,
      AuthenticationSchema.TNS_NAME,
      AuthenticationSchema.AD
  );

  @Nullable
  private String sid;
  @Nullable
  private String serviceName;
  @Nullable
  private String tnsDescriptor;
  @Nullable
  private String ldapName;
  @Nullable
  private String tnsName;

  public OracleDatabaseConnectionPropertiesBuilder() {
    // Passes the Oracle type and driver to the base builder, together with the two supported sets.
    super(DatabaseType.ORACLE, JdbcDriver.ORACLE, SUPPORTED_DRIVERS, SUPPORTED_AUTHENTICATION_SCHEMAS);
  }

  /**
   * Null or blank values are accepted here; under password login the service-name-or-SID validator
   * reports them later.
   */
  public OracleDatabaseConnectionPropertiesBuilder withSid(String sid) {
    this.sid = sid;
    return this;
  }

  public OracleDatabaseConnectionPropertiesBuilder withServiceName(String serviceName) {
    this.serviceName = serviceName;
    return this;
  }

  public OracleDatabaseConnectionPropertiesBuilder withTnsDescriptor(String tnsDescriptor) {
    this.tnsDescriptor = tnsDescriptor;
    return this;
  }

  public OracleDatabaseConnectionPropertiesBuilder withLdapName(String ldapName) {
    this.ldapName = ldapName;
    return this;
  }

  public OracleDatabaseConnectionPropertiesBuilder withTnsName(String tnsName) {
    this.tnsName = tnsName;
    return this;
  }

  /**
   * These getters let the properties constructor copy the values.
   */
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
  public OracleDatabaseConnectionProperties build() {
    // Each call makes a new instance from the current values. The builder can then be changed and
    // built again without affecting earlier results.
    return new OracleDatabaseConnectionProperties(this);
  }

}
