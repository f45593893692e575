/*
 * Stores a data model's strategy ID, path ID and description, all fixed at construction, and
 * derives the model name from the path's last part.
 */
package com.ellelia.xml.convert;

import java.util.List;

public class DefaultDataModel implements DataModel {
  public DefaultDataModel(final String strategyId, final DataModelPath id, final String description) {
    _strategyId = strategyId;
    _id = id;
    _description = description;
  }

  public final String getStrategyId() {
    return _strategyId;
  }

  public final DataModelPath getId() {
    return _id;
  }

  public final String getModelName() {
    // A path with no parts yields an empty name; a path [a, b] yields b.
    String ret = "";
    final List<String> parts = _id.getParts();
    if (parts.size() > 0) {
      ret= parts.get(parts.size() - 1);
    }
    return ret;
  }

  public final String getDescription() {
    return _description;
  }

  public String toString() {
    return getId().toString();
  }

  private final String _strategyId;
  private final DataModelPath _id;
  private final String _description;
}
