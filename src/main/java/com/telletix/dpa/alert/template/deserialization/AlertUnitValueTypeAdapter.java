/*
 * JAXB adapter between XML text and UnitValueType: input is upper-cased before valueOf, and null
 * passes through unchanged both ways.
 */
package com.telletix.dpa.alert.template.deserialization;

import com.telletix.dpa.alert.domain.UnitValueType;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.Nullable;

public final class AlertUnitValueTypeAdapter extends XmlAdapter<String, UnitValueType> {

  @Nullable
  @Override
  public UnitValueType unmarshal(@Nullable final String type) {
    // Declares no checked exception, yet an unknown name still fails with IllegalArgumentException
    // from valueOf.
    return type == null ? null : UnitValueType.valueOf(type.toUpperCase());
  }

  @Nullable
  @Override
  public String marshal(@Nullable final UnitValueType type) {
    return type == null ? null : type.name();
  }
}
