package com.ellelia.reporting.analysis;

/**
 * A functional requirement that a report message is traced to, given by its ID.
 */
public class FRProperty {

  private final String id;

  public FRProperty(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public String toString() {
    return id;
  }
}
