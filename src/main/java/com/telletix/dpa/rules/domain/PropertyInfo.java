/*
 * Immutable pair of a property name and its PropertyType, with value equality so it can serve as a
 * set element or map key.
 */
package com.telletix.dpa.rules.domain;

import java.util.Objects;

public class PropertyInfo {

    private final String propertyName;
    private final PropertyType propertyType;

    public PropertyInfo(String propertyName, PropertyType propertyType) {
        this.propertyName = propertyName;
        this.propertyType = propertyType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PropertyInfo that = (PropertyInfo) o;
        // Equal only when both the name (compared null-safely) and the type match, so the same
        // name with a different type stays a distinct entry.
        return Objects.equals(propertyName, that.propertyName) && propertyType == that.propertyType;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, so equal objects always get equal
        // hash codes.
        return Objects.hash(propertyName, propertyType);
    }

    @Override
    public String toString() {
        return "PropertyInfo{" +
                "propertyName='" + propertyName + '\'' +
                ", propertyType=" + propertyType +
                '}';
    }
}
