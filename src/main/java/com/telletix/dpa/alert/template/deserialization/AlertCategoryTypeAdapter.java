/*
 * Converts between XML text and AlertCategoryType constants for JAXB, upper-casing incoming text
 * before lookup and passing null through unchanged in both directions.
 */
package com.telletix.dpa.alert.template.deserialization;

import com.telletix.dpa.alert.domain.AlertCategoryType;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.Nullable;

public final class AlertCategoryTypeAdapter extends XmlAdapter<String, AlertCategoryType> {

  @Nullable
  @Override
  public AlertCategoryType unmarshal(@Nullable String status) throws Exception {
    // Text such as "abc" becomes "ABC", which must name a constant exactly or valueOf throws
    // IllegalArgumentException.
    return status == null ? null : AlertCategoryType.valueOf(status.toUpperCase());
  }

  @Nullable
  @Override
  public String marshal(@Nullable AlertCategoryType status) throws Exception {
    return status == null ? null : status.name();
  }
}
