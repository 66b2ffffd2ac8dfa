/*
 * JAXB-bound alert template: an id attribute, name, category, description and executable elements,
 * and optional interval, statuses and aggregate elements. The no-argument constructor lets JAXB
 * create the object and set the annotated fields directly. The other constructor fills only the
 * five core fields and leaves the optional ones null. equals and hashCode compare the aggregate
 * only by its data-collect flag.
 */
package com.telletix.dpa.alert.template.domain;

import com.telletix.dpa.alert.domain.AlertCategoryType;
import com.telletix.dpa.alert.template.deserialization.AlertCategoryTypeAdapter;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "alertTemplate")
public class AlertTemplate {

  @XmlAttribute(name = "id", required = true)
  private int id;

  @XmlElement(required = true)
  private String name;

  /**
   * The adapter converts the category in both directions between its XML text and the
   * AlertCategoryType enum.
   */
  @XmlJavaTypeAdapter(value = AlertCategoryTypeAdapter.class, type = AlertCategoryType.class)
  @XmlElement(name = "category", required = true)
  private AlertCategoryType category;

  @XmlElement
  private String description;

  @XmlElement(required = true)
  private AlertTemplateExecutable executable;

  @XmlElement
  private AlertTemplateExecutionInterval executionInterval;

  @XmlElement
  private AlertTemplateStatuses statuses;

  @XmlElement
  private AlertTemplateAggregate aggregate;

  /**
   * JAXB needs this constructor to create the object before filling its fields; until
   * unmarshalling sets them, id is 0 and every other field is null.
   */
  public AlertTemplate() {

  }

  /**
   * Leaves executionInterval, statuses and aggregate null, and no method of this class sets them
   * afterwards.
   */
  public AlertTemplate(
      final int id,
      final String name,
      final AlertCategoryType category,
      final String description,
      final AlertTemplateExecutable executable
  ) {
    this.id = id;
    this.name = name;
    this.category = category;
    this.description = description;
    this.executable = executable;
  }

  public int getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public AlertCategoryType getCategory() {
    return this.category;
  }

  public String getDescription() {
    return this.description;
  }

  public AlertTemplateExecutable getExecutable() {
    return this.executable;
  }

  public AlertTemplateExecutionInterval getExecutionInterval() {
    return this.executionInterval;
  }

  public AlertTemplateStatuses getStatuses() {
    return this.statuses;
  }

  public AlertTemplateAggregate getAggregate() {
    return this.aggregate;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final AlertTemplate that = (AlertTemplate) o;
    // AlertTemplateAggregate has no value equality, so it is compared by its one flag
    return this.id == that.id
        && Objects.equals(this.name, that.name)
        && this.category == that.category
        && Objects.equals(this.description, that.description)
        && Objects.equals(this.executable, that.executable)
        && Objects.equals(this.executionInterval, that.executionInterval)
        && Objects.equals(this.statuses, that.statuses)
        && Objects.equals(collectsData(this.aggregate), collectsData(that.aggregate));
  }

  @Override
  public int hashCode() {
    // Hashes the aggregate's flag rather than the aggregate itself, matching equals so that equal
    // templates share a hash code.
    return Objects.hash(this.id, this.name, this.category, this.description, this.executable,
        this.executionInterval, this.statuses, collectsData(this.aggregate));
  }

  @Override
  public String toString() {
    return "AlertTemplate{" +
        "id=" + this.id +
        ", name='" + this.name + '\'' +
        ", category=" + this.category +
        ", description='" + this.description + '\'' +
        ", executable=" + this.executable +
        ", executionInterval=" + this.executionInterval +
        ", statuses=" + this.statuses +
        ", aggregateCollect=" + collectsData(this.aggregate) +
        '}';
  }

  /**
   * Maps a null aggregate to null, so a template without an aggregate differs from one whose flag
   * is false: null against false compares unequal in equals.
   */
  private static Boolean collectsData(final AlertTemplateAggregate aggregate) {
    return aggregate == null ? null : aggregate.isDataCollect();
  }
}
