/*
 * Binds a unit element whose text content becomes unitValue and whose unitValueType attribute is
 * converted by AlertUnitValueTypeAdapter. The getter falls back to STRING when the attribute is
 * missing, but equals, hashCode and toString read the raw field, so that default shows only
 * through getUnitValueType.
 */
package com.telletix.dpa.alert.template.domain;

import com.telletix.dpa.alert.domain.UnitValueType;
import com.telletix.dpa.alert.template.deserialization.AlertUnitValueTypeAdapter;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "unit")
public class AlertTemplateExecutableReturnUnit {

  /**
   * No name is given, so the XML attribute is named after the field, unitValueType.
   */
  @XmlJavaTypeAdapter(value = AlertUnitValueTypeAdapter.class, type = UnitValueType.class)
  @XmlAttribute
  private UnitValueType unitValueType;

  @XmlValue
  private String unitValue;

  public AlertTemplateExecutableReturnUnit() {

  }

  public AlertTemplateExecutableReturnUnit(
      final UnitValueType unitValueType,
      final String unitValue
  ) {
    this.unitValueType = unitValueType;
    this.unitValue = unitValue;
  }


  public UnitValueType getUnitValueType() {
    // Example: a unit without the attribute holds a null field yet reports STRING here.
    return this.unitValueType == null ? UnitValueType.STRING : this.unitValueType;
  }

  public String getUnitValue() {
    return this.unitValue;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AlertTemplateExecutableReturnUnit that = (AlertTemplateExecutableReturnUnit) o;
    // Compares the raw field, so a unit with no type and one with an explicit STRING type are
    // unequal even though both getters return STRING.
    return this.unitValueType == that.unitValueType && Objects.equals(this.unitValue, that.unitValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.unitValueType, this.unitValue);
  }

  @Override
  public String toString() {
    return "AlertTemplateExecutableReturnUnit{" +
        "unitValueType=" + this.unitValueType +
        ", unitValue='" + this.unitValue + '\'' +
        '}';
  }
}
