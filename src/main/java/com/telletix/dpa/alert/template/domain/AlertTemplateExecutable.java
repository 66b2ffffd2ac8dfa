/*
 * Wraps the single return element of an executable element. JAXB builds it through the no-arg
 * constructor and fills the annotated field, while the one-argument constructor builds the same
 * state in code. Equality, hashing and text form depend only on that return value.
 */
package com.telletix.dpa.alert.template.domain;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "executable")
public class AlertTemplateExecutable {

  @XmlElement(name = "return")
  private AlertTemplateExecutableReturn returnValue;

  /**
   * Needed by JAXB, which creates the object empty and then sets returnValue from the return
   * child.
   */
  public AlertTemplateExecutable() {

  }

  public AlertTemplateExecutable(final AlertTemplateExecutableReturn returnValue) {
    this.returnValue = returnValue;
  }

  public AlertTemplateExecutableReturn getReturnValue() {
    return this.returnValue;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final AlertTemplateExecutable that = (AlertTemplateExecutable) o;
    // Objects.equals makes two executables whose return values are both null compare equal.
    return Objects.equals(returnValue, that.returnValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.returnValue);
  }

  @Override
  public String toString() {
    return "AlertTemplateExecutable{" +
        "returnValue=" + this.returnValue +
        '}';
  }
}
