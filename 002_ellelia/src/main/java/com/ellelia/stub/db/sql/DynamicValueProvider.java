/*
 * Stores dynamic column values in a map keyed by column name, together with the correlation map it
 * was given; reset empties both.
 */
package com.ellelia.stub.db.sql;

import java.util.HashMap;
import java.util.Map;

/**
 * Dynamic data provider that correlates data based on the SQL query being made.
 */
public class DynamicValueProvider implements ValueProvider {
  private Map<String, String> _values = new HashMap<String, String>();
  private Map<String, String> _correlation;

  public DynamicValueProvider(Map<String, String> correlation) {
    _correlation = correlation;
  }

  public Map<String, String> getCorrelation() {
    return _correlation;
  }

  public String getValue(String column) {
    return _values.get(column);
  }

  public void setValue(String column, String value) {
    _values.put(column, value);
  }

  public void reset() {
    _values.clear();
    // This clears the caller's own map, since the constructor keeps the passed reference.
    _correlation.clear();
  }

}
