/*
 * Splits a value joined by a backslash into a two-slot array: the trimmed parts on either side, or
 * the raw value and null.
 */
package com.telletix.dpa.database.sqlserver.properties;

public final class SqlServerPropertiesUtils {

    private SqlServerPropertiesUtils(){}

    public static String[] splitPropertiesBySeparator(String value) {
        String[] result = new String[2];

        if (value != null && value.contains("\\")) {

            // This regex matches one backslash, so db01\SQLEXPRESS gives [db01, SQLEXPRESS] and
            // any third part is dropped.
            String[] properties = value.split("\\\\");
            if (properties.length > 1) {
                result[0] = properties[0].trim();
                result[1] = properties[1].trim();
            } else {
                result[0] = value;
            }
        } else {
            result[0] = value;
        }

        return result;
    }

}
