/*
 * Holds one unit of CNS work: a work type and a status fixed at construction, plus a content map
 * that can be replaced. The DAO stores the content as JSON in the WORK Params column and uses the
 * type and status values for their columns.
 */
package com.telletix.dpa.plugin.platformconnect.cns.domain;

import com.telletix.dpa.plugin.platformconnect.WorkType;
import com.telletix.dpa.plugin.platformconnect.domain.DataExchange;
import com.telletix.dpa.plugin.platformconnect.domain.DataExchangeStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CNSDataExchange extends DataExchange {

  private static final long serialVersionUID = 7993818298141484431L;
  private final WorkType workType;

  /**
   * Starts as an empty map, so an exchange whose content is never set still serializes.
   */
  private Map<String, Object> content = new HashMap<>();

  private final DataExchangeStatus status;

  public CNSDataExchange(WorkType workType, DataExchangeStatus status) {
    this.workType = workType;
    this.status = status;
  }
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CNSDataExchange that = (CNSDataExchange) o;
    // Compares the string values of type and status rather than the objects themselves, together
    // with the content maps.
    return Objects.equals(workType.getTypeValue(), that.workType.getTypeValue()) &&
        Objects.equals(content, that.content) &&
        Objects.equals(status.getStatusValue(), that.status.getStatusValue());
  }

  @Override
  public int hashCode() {
    // Hashes the workType object and content only; status plays no part in the hash.
    return Objects.hash(workType, content);
  }

  @Override
  public String toString() {
    return "CNSDataExchange{"
        + "workType=" + workType.getTypeValue()
        + ", content='" + content + '\''
        + ", status='" + status.getStatusValue() + '\''
        + '}';
  }

  public DataExchangeStatus getStatus() {
    return status;
  }

  public WorkType getWorkType() {
    return workType;
  }

  /**
   * Stores the given map reference, so later changes to the caller's map show up here.
   */
  public void setContent(Map<String, Object> content) {
    this.content = content;
  }

  public Map<String, Object> getContent() {
    return content;
  }
}
