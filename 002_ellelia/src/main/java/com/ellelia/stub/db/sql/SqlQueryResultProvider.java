package com.ellelia.stub.db.sql;

import com.ellelia.util.ParasoftExternalizable;

import java.io.IOException;

/**
 * Interface for retrieving the SQL query result.
 * 
 */
public interface SqlQueryResultProvider extends ParasoftExternalizable, java.io.Serializable {
	
	/**
	 * Returns result for SQL query, referencing Value Provider as needed to populate any dynamic values.
	 * 
	 * @param valueProvider is used to obtain values which either
	 *        represent fixed text (constants) or text to be 
	 *        dynamically inserted into templates when a response 
	 *        is generated. If there are no values to be inserted 
	 *        then the ValueProvider can be null.
	 * @return result for SQL query, populated with any dynamic values provided by <code>valueProvider</code>
	 * @throws IOException if any errors occur retrieving the result
	 */
	public String getSqlQueryResult(ValueProvider valueProvider) throws IOException;
	
	/**
	 * Returns result for SQL query.
	 * 
	 * @return result for SQL query
	 * @throws IOException if any errors occur retrieving the result
	 */
	public String getSqlQueryResult() throws IOException;
	
	/**
	 * Returns display string for SQL query.
	 * 
	 * @return display string for SQL query
	 */
	public String getDisplayString();

	/**
	 * Returns data provider which supports getValue(index) for grid results, or null if not a grid provider
	 * @return ValueProvider providing access to grid data if applicable
	 * @throws IOException if any errors occur retrieving the data
	 */
	public ValueProvider getResultSetData() throws IOException;
}
