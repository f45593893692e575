package com.ellelia.reporting.analysis;

/**
 * A task that a report message is traced to, given by its ID.
 */
public class TaskProperty {

  private final String id;

  public TaskProperty(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public String toString() {
    return id;
  }
}
