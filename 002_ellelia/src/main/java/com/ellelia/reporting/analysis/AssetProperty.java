package com.ellelia.reporting.analysis;

/**
 * A asset that a report message is traced to, given by its ID.
 */
public class AssetProperty {

  private final String id;

  public AssetProperty(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public String toString() {
    return id;
  }
}
