/*
 * Lists JDBC drivers, each pairing a driver class name with a URL prefix and the separator placed
 * between connection properties. Both lookups share one helper that scans the constants in
 * declaration order with a case-insensitive comparison. When nothing matches, the helper returns
 * UNKNOWN, so lookups never return null.
 */
package com.telletix.dpa.connection.jdbc.domain;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * Enum of possible JDBC drivers and their attributes
 */
public enum JdbcDriver {
        JTDS_SQL_SERVER("net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:sqlserver://", ";"),
        JTDS_SYBASE("net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:sybase://", ";"),
        MS_SQL("com.microsoft.sqlserver.jdbc.SQLServerDriver", "jdbc:sqlserver://", ";"),
        POSTGRE_SQL("org.postgresql.Driver", "jdbc:postgresql://", "&"),
        ORACLE("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@", ";"),
        SYBASE("com.sybase.jdbc4.jdbc.SybDriver", "jdbc:sybase:Tds:", ";"),
        DB2("com.ibm.db2.jcc.DB2Driver", "jdbc:db2://", ";"),
        MYSQL("com.mysql.cj.jdbc.Driver", "jdbc:mysql://", "&"),
        MARIADB("org.mariadb.jdbc.Driver", "jdbc:mariadb://", "&"),
        /**
         * Fallback returned when no lookup matches; because its prefix is empty, fromUrlPrefix("")
         * also resolves here.
         */
        UNKNOWN("Unknown", "", "");

        private String driverClassName;

        private String urlPrefix;

        private final String propertySeparator;

        JdbcDriver(final String driverClassName, final String urlPrefix, String propertySeparator) {
                this.driverClassName = driverClassName;
                this.urlPrefix = urlPrefix;
                this.propertySeparator = propertySeparator;
        }

        public String getDriverClassName() {
                return driverClassName;
        }

        public String getUrlPrefix() {
                return urlPrefix;
        }

        public String getPropertySeparator() {
                return propertySeparator;
        }

        /**
         * Two constants share the jTDS class name, so this returns JTDS_SQL_SERVER, the first one
         * declared; JTDS_SYBASE is never found this way.
         */
        public static JdbcDriver fromClassName(String className) {
                return findDriver(driver -> driver.driverClassName.equalsIgnoreCase(className));
        }

        public static JdbcDriver fromUrlPrefix(String urlPrefix) {
                return findDriver(driver -> driver.urlPrefix.equalsIgnoreCase(urlPrefix));
        }

        private static JdbcDriver findDriver(Predicate<JdbcDriver> predicate) {
                return Arrays.stream(JdbcDriver.values())
                        .filter(predicate)
                        .findFirst()
                        .orElse(UNKNOWN);
        }

        /**
         * String conversion gives the driver class name, not the constant name; name() still
         * returns the constant.
         */
        @Override
        public String toString() {
                return driverClassName;
        }

}
