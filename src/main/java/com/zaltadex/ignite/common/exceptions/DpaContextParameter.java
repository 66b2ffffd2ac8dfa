/*
 * Holds one named, typed value that describes where a DpaException arose; all three fields are set
 * once in the constructor and never change.
 */
package com.zaltadex.ignite.common.exceptions;

/** Named value that describes the context of a {@link DpaException}. */
public class DpaContextParameter {

    private final String name;
    private final ParameterType type;
    private final Object value;

    public DpaContextParameter(final String name, final ParameterType type, final Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public ParameterType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints as name=value, for example user=dpa_m; the type is left out.
        return name + "=" + value;
    }
}
