/*
 * Holds immutable Sybase connection settings: a database name on top of the shared
 * DatabaseConnectionProperties, built from a SybaseDatabaseConnectionPropertiesBuilder. equals,
 * hashCode and toString each combine the superclass's result with databaseName, so two instances
 * match only when both the inherited fields and the database name agree.
 */
package com.telletix.dpa.database.sybase.validation.connection.domain;

import com.telletix.dpa.database.sybase.validation.connection.domain.builders.SybaseDatabaseConnectionPropertiesBuilder;
import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class SybaseDatabaseConnectionProperties extends DatabaseConnectionProperties {

  @NotNull
  private final String databaseName;

  public SybaseDatabaseConnectionProperties(SybaseDatabaseConnectionPropertiesBuilder builder) {
    super(builder);
    this.databaseName = builder.getDatabaseName();
  }

  @NotNull
  public String getDatabaseName() {
    return databaseName;
  }

  @Override
  public String toString() {
    return "SybaseDatabaseConnectionProperties{" +
      "databaseName='" + databaseName + '\'' +
      "} " + super.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass values means an instance equals only another of exactly this class, never
    // a different subclass of the parent.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    SybaseDatabaseConnectionProperties that = (SybaseDatabaseConnectionProperties) o;
    return databaseName.equals(that.databaseName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), databaseName);
  }
}
