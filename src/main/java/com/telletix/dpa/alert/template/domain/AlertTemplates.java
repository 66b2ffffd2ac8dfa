/*
 * Root of the template document: each alertTemplate child element becomes one entry in the list,
 * in document order. It is the type AlertTemplateDeserializer returns, and its equality and hash
 * follow the list's element-by-element comparison.
 */
package com.telletix.dpa.alert.template.domain;

import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "alertTemplates")
public class AlertTemplates {

  /**
   * The list keeps the order of the elements in the XML; two instances whose lists are both null
   * compare equal through Objects.equals.
   */
  @XmlElement(name = "alertTemplate", required = true)
  private List<AlertTemplate> alertTemplates;

  public AlertTemplates() {

  }

  public AlertTemplates(final List<AlertTemplate> alertTemplates) {
    this.alertTemplates = alertTemplates;
  }

  public List<AlertTemplate> getAlertTemplates() {
    return this.alertTemplates;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AlertTemplates that = (AlertTemplates) o;
    return Objects.equals(alertTemplates, that.alertTemplates);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.alertTemplates);
  }

  @Override
  public String toString() {
    return "AlertTemplates{" +
        "alertTemplates=" + this.alertTemplates +
        '}';
  }
}
