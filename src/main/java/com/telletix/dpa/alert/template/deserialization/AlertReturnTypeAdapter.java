/*
 * Maps XML strings to AlertReturnType constants and back for JAXB, upper-casing input before
 * lookup and returning null for null on both paths.
 */
package com.telletix.dpa.alert.template.deserialization;

import com.telletix.dpa.alert.domain.AlertReturnType;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.Nullable;

public final class AlertReturnTypeAdapter extends XmlAdapter<String, AlertReturnType> {

  @Nullable
  @Override
  public AlertReturnType unmarshal(@Nullable String status) throws Exception {
    // Matching ignores case only through the upper-casing; text naming no constant makes valueOf
    // throw IllegalArgumentException.
    return status == null ? null : AlertReturnType.valueOf(status.toUpperCase());
  }

  @Nullable
  @Override
  public String marshal(@Nullable AlertReturnType status) throws Exception {
    return status == null ? null : status.name();
  }
}
