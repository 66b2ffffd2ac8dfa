/*
 * Lists the MariaDB versions the code knows as enum constants, each holding its numeric version
 * parts, here 5, 6 and 10.
 */
package com.telletix.dpa.database.mariadb;

import com.telletix.dpa.core.domain.Version;

/** Version for MariaDB database */
public enum MariaDBVersion implements Version {
  _5_6_10(5, 6, 10);

  private final int[] versionNumbers;

  MariaDBVersion(int... versionNumbers) {
    this.versionNumbers = versionNumbers;
  }

  /**
   * Returns the stored array itself, in the order given to the constructor.
   */
  public int[] getVersionNumbers() {
    return versionNumbers;
  }
}
