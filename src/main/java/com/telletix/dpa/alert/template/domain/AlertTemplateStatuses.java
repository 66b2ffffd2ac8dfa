/*
 * Groups the status elements of a statuses element, together with an optional default attribute
 * bound to AlertStatus. The @NotNull on the list is only an annotation: the no-arg constructor
 * used by JAXB leaves it null until it is set. equals reads the list directly, while hashCode goes
 * through Objects.hash.
 */
package com.telletix.dpa.alert.template.domain;

import com.telletix.dpa.alert.domain.AlertStatus;

import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "statuses")
public class AlertTemplateStatuses {

  /**
   * No adapter is attached here, unlike the return and unit types, so conversion follows
   * AlertStatus's own JAXB binding.
   */
  @XmlAttribute(name = "default")
  @Nullable
  private AlertStatus defaultStatus;

  @XmlElement(name = "status")
  @NotNull
  private List<AlertTemplateStatus> statuses;


  public AlertTemplateStatuses() {
  }

  public AlertTemplateStatuses(@Nullable final AlertStatus defaultStatus, @NotNull final List<AlertTemplateStatus> statuses) {
    this.defaultStatus = defaultStatus;
    this.statuses = statuses;
  }

  /**
   * Leaves defaultStatus null, the same state as an absent default attribute.
   */
  public AlertTemplateStatuses(@NotNull final List<AlertTemplateStatus> statuses) {
    this.statuses = statuses;
  }

  @Nullable
  public AlertStatus getDefaultStatus() {
    return defaultStatus;
  }

  @NotNull
  public List<AlertTemplateStatus> getStatuses() {
    return statuses;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final AlertTemplateStatuses that = (AlertTemplateStatuses) o;
    // Enum identity suffices for defaultStatus; statuses is dereferenced directly, so this
    // object's list must be non-null when equals is called.
    return defaultStatus == that.defaultStatus && statuses.equals(that.statuses);
  }

  @Override
  public int hashCode() {
    return Objects.hash(defaultStatus, statuses);
  }

  @Override
  public String toString() {
    return "AlertTemplateStatuses{" +
        "defaultStatus=" + this.defaultStatus +
        ", statuses=" + this.statuses +
        '}';
  }
}
