/*
 * Binds the collect attribute of an aggregate element and exposes it through isDataCollect; being
 * primitive, an absent attribute reads as false.
 */
package com.telletix.dpa.alert.template.domain;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "aggregate")
public class AlertTemplateAggregate {
  @XmlAttribute(name = "collect", required = true)
  private boolean collect;

  public boolean isDataCollect() {
    return this.collect;
  }
}
