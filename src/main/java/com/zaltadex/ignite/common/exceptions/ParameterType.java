package com.zaltadex.ignite.common.exceptions;

/** Type of the value of a {@link DpaContextParameter}. */
public enum ParameterType {
    STRING
}
