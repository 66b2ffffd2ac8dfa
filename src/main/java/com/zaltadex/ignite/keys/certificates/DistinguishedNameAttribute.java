package com.zaltadex.ignite.keys.certificates;

import java.util.Objects;

/**
 * An attribute of a {@link DistinguishedName} that has no dedicated field there (for example EMAILADDRESS or DC),
 * kept as its attribute type id and its value.
 */
public class DistinguishedNameAttribute {

    private final String id;
    private final String value;

    public DistinguishedNameAttribute(final String id, final String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares id with case, so "DC" and "dc" with the same value are unequal, even though
     * DistinguishedName looks ids up ignoring case.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final DistinguishedNameAttribute that = (DistinguishedNameAttribute) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, value);
    }
}
