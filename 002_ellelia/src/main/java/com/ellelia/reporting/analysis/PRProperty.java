package com.ellelia.reporting.analysis;

/**
 * A problem report that a report message is traced to, given by its ID.
 */
public class PRProperty {

  private final String id;

  public PRProperty(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public String toString() {
    return id;
  }
}
