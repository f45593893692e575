/*
 * Wraps another SqlQueryResultProvider and forwards every call to it. The only change is that the
 * no-argument getSqlQueryResult passes along the ValueProvider given at construction, so dynamic
 * values are substituted into the result.
 */
package com.ellelia.stub.db.sql;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

public class DynamicValueResultProvider implements SqlQueryResultProvider {

  private SqlQueryResultProvider _resultProvider;
  private ValueProvider _valueProvider;

  public DynamicValueResultProvider(SqlQueryResultProvider resultProvider, ValueProvider valueProvider) {
    _resultProvider = resultProvider;
    _valueProvider = valueProvider;
  }

  // Javadoc from super class
  @Override
  public String getDisplayString() {
    return _resultProvider.getDisplayString();
  }

  // Javadoc from super class
  @Override
  public ValueProvider getResultSetData() throws IOException {
    return _resultProvider.getResultSetData();
  }

  @Override
  public String getSqlQueryResult() throws IOException {
    // When wrapping a CSVResultProvider, each column that has a value in _valueProvider is
    // overwritten in the rows that match its correlation.
    return _resultProvider.getSqlQueryResult(_valueProvider);
  }

  @Override
  public String getSqlQueryResult(ValueProvider valueProvider) throws IOException {
    return _resultProvider.getSqlQueryResult(valueProvider);
  }

  @Override
  public void readExternal(SerializationInput input) throws IOException, ClassNotFoundException {
    // Only the wrapped provider is serialized; _valueProvider is neither read nor written.
    _resultProvider.readExternal(input);
  }

  @Override
  public void writeExternal(SerializationOutput output) throws IOException {
    _resultProvider.writeExternal(output);
  }

}
