package com.ellelia.stub.db.sql;

import java.util.Map;

/**
 * Variables are keyed by name and hold string values. The interface sets no rule for unknown names
 * or null values.
 */
public interface ValueProvider {
	/**
	 * Get the value associated with a specific variable name.
	 * 
	 * @param var
	 *                Name of the variable whose value is requested.
	 * @return Value related to the given variable name.
	 */
	public String getValue(String var);

	/**
	 * Get all variables associated with this ValueProvider.
	 * 
	 * @return a map of all variables.
	 */
	public Map<String, String> getCorrelation();

	/**
	 * Store a value in this ValueProvider.
	 * 
	 * @param var
	 *                Name of the variable whose value is to be set.
	 * @param value
	 *                Value to be set for the given variable name.
	 */
	public void setValue(String var, String value);

	/**
	 * Reset everything in this provider.
	 */
	public void reset();
}
