package com.ellelia.reporting.analysis;

/**
 * A requirement that a report message is traced to, given by its ID.
 */
public class ReqProperty {

  private final String id;

  public ReqProperty(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public String toString() {
    return id;
  }
}
