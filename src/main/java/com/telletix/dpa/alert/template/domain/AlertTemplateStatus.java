/*
 * Wraps one AlertStatus so that JAXB writes it as a root element named status, with the status
 * value as its text content; equality and hash code depend on that value alone.
 */
package com.telletix.dpa.alert.template.domain;

import com.telletix.dpa.alert.domain.AlertStatus;

import java.util.Objects;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "status")
public class AlertTemplateStatus {

  @XmlValue
  private AlertStatus status;

  /**
   * JAXB needs a no-argument constructor to create the object before it fills the field; until
   * then the status is null.
   */
  public AlertTemplateStatus() {

  }

  public AlertTemplateStatus(final AlertStatus status) {
    this.status = status;
  }

  public AlertStatus getStatus() {
    return this.status;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final AlertTemplateStatus that = (AlertTemplateStatus) o;
    return this.status == that.status;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.status);
  }

  @Override
  public String toString() {
    return "AlertTemplateStatus{" +
        "status=" + this.status +
        '}';
  }
}
