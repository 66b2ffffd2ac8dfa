/*
 * Carries the default, minimum and maximum child elements of an executionInterval element as boxed
 * Integers, each null when its element is absent. Nothing here checks that minimum, default and
 * maximum are ordered or positive, so callers handle nulls and ranges themselves. equals and
 * hashCode compare all three values.
 */
package com.telletix.dpa.alert.template.domain;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "executionInterval")
public class AlertTemplateExecutionInterval {

  /**
   * The XML element default maps here; default itself is a Java keyword and cannot be a field
   * name.
   */
  @XmlElement(name = "default")
  private Integer defaultInterval;

  @XmlElement
  private Integer minimum;

  @XmlElement
  private Integer maximum;

  public AlertTemplateExecutionInterval() {

  }

  public AlertTemplateExecutionInterval(
      final Integer defaultInterval,
      final Integer minimum,
      final Integer maximum
  ) {
    this.defaultInterval = defaultInterval;
    this.minimum = minimum;
    this.maximum = maximum;
  }

  public Integer getDefaultInterval() {
    return defaultInterval;
  }

  public Integer getMinimum() {
    return minimum;
  }

  public Integer getMaximum() {
    return maximum;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final AlertTemplateExecutionInterval that = (AlertTemplateExecutionInterval) o;
    // Objects.equals treats two nulls as equal, so two intervals with no values set compare equal.
    return Objects.equals(defaultInterval, that.defaultInterval)
        && Objects.equals(minimum, that.minimum)
        && Objects.equals(maximum, that.maximum);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.defaultInterval, this.minimum, this.maximum);
  }

  @Override
  public String toString() {
    return "AlertTemplateExecutionInterval{" +
        "defaultInterval=" + this.defaultInterval +
        ", minimum=" + this.minimum +
        ", maximum=" + this.maximum +
        '}';
  }
}
