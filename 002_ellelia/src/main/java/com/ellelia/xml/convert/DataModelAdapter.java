/*
 * Converts between a strategy's runtime DataModel and the editable DataModelDefinition, and
 * creates blank definitions for deserialization to fill.
 */
package com.ellelia.xml.convert;

public interface DataModelAdapter {

	public DataModel convertDefinitionToModel(DataModelDefinition definition)
			throws DataModelException;

	public DataModelDefinition convertModelToDefinition(DataModel definition)
			throws DataModelException;

	public DataModelDefinition newDefinition();
}
