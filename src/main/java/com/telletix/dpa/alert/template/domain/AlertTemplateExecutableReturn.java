/*
 * Holds what an executable returns: a multiple flag attribute, an optional unit child, a category
 * label and a type element converted through AlertReturnTypeAdapter. JAXB populates it through the
 * no-arg constructor, and the four-argument constructor sets the same fields in code. equals and
 * hashCode use all four fields, so two returns with identical fields act as the same value.
 */
package com.telletix.dpa.alert.template.domain;

import com.telletix.dpa.alert.domain.AlertReturnType;
import com.telletix.dpa.alert.template.deserialization.AlertReturnTypeAdapter;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "return")
public class AlertTemplateExecutableReturn {

  /**
   * Primitive, so a missing multiple attribute reads as false rather than null.
   */
  @XmlAttribute
  private boolean multiple;

  /**
   * Stays null when the XML has no unit child, and getUnit then returns null.
   */
  @XmlElement private AlertTemplateExecutableReturnUnit unit;

  @XmlElement private String categoryLabel;

  /**
   * The adapter upper-cases the type text before matching, so "abc" and "ABC" yield the same
   * constant.
   */
  @XmlJavaTypeAdapter(value = AlertReturnTypeAdapter.class, type = AlertReturnType.class)
  @XmlElement(name = "type", required = true)
  private AlertReturnType returnType;

  public AlertTemplateExecutableReturn() {

  }

  public AlertTemplateExecutableReturn(
      final boolean multiple,
      final AlertTemplateExecutableReturnUnit unit,
      final String categoryLabel,
      final AlertReturnType returnType
  ) {
    this.multiple = multiple;
    this.unit = unit;
    this.categoryLabel = categoryLabel;
    this.returnType = returnType;
  }

  public boolean isMultiple() {
    return this.multiple;
  }

  public AlertTemplateExecutableReturnUnit getUnit() {
    return this.unit;
  }

  public String getCategoryLabel() {
    return this.categoryLabel;
  }

  public AlertReturnType getReturnType() {
    return this.returnType;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final AlertTemplateExecutableReturn that = (AlertTemplateExecutableReturn) o;
    return this.multiple == that.multiple
        && Objects.equals(unit, that.unit)
        && Objects.equals(categoryLabel, that.categoryLabel)
        && returnType == that.returnType;
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal objects hash alike.
    return Objects.hash(this.multiple, this.unit, this.categoryLabel, this.returnType);
  }

  @Override
  public String toString() {
    return "AlertTemplateExecutableReturn{" +
        "multiple=" + this.multiple +
        ", unit=" + this.unit +
        ", categoryLabel='" + this.categoryLabel + '\'' +
        ", returnType=" + this.returnType +
        '}';
  }
}
