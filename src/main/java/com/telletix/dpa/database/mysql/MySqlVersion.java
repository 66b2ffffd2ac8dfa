/*
 * Declares the supported MySQL versions, each holding its version numbers as an int array,
 * currently only 5.6.10.
 */
package com.telletix.dpa.database.mysql;

import com.telletix.dpa.core.domain.Version;

/** Version for MySQL database */
public enum MySqlVersion implements Version {
  _5_6_10(5, 6, 10);

  private final int[] versionNumbers;

  MySqlVersion(int... versionNumbers) {
    this.versionNumbers = versionNumbers;
  }

  public int[] getVersionNumbers() {
    return versionNumbers;
  }
}
