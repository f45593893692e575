package com.ellelia.stub.db.sql;

import java.util.List;

/**
 * Manages dynamic data values by parsing values from recorded files and/or using correlated data in
 * the same query. Responsible for grabbing data from the correct data resource and correctly
 * correlating the data.
 */
public interface DynamicDataManager {
  public ValueProvider getDynamicValueProvider(List<SqlParameterValue> parameters);

  /**
   * parameters are flattened name/value pairs, so their count must be even. correlation holds
   * column/value pairs in the same way.
   */
  public String getValue(String column, String... parameters);

  public String getValue(String column, String[] correlation, String... parameters);

  public void setValue(String column, String value, String... parameters);

  public void setValue(String column, String value, String[] correlation, String... parameters);

  public void reset();
}
