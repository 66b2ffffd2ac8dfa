package com.zaltadex.ignite.common.parameters.service;

/** The text value of a parameter, read as the type its user needs. */
public class ParameterValue {

    private final String value;

    public ParameterValue(final String value) {
        this.value = value;
    }

    public boolean getBoolean() {
        // True for "true" in any case, "1", or "Y"/"y" after trimming; null and any other text
        // give false.
        return value != null && (Boolean.parseBoolean(value.trim()) || "1".equals(value.trim())
                || "Y".equalsIgnoreCase(value.trim()));
    }

    public Integer getInteger() {
        // Blank gives null; non-numeric text throws NumberFormatException.
        return value == null || value.isBlank() ? null : Integer.valueOf(value.trim());
    }

    @Override
    public String toString() {
        return value;
    }
}
