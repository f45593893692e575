package com.ellelia.xml.convert;

import java.util.Arrays;
import java.util.List;

/**
 * <code>DataModelDefinition</code> represents a definition of a data model. Users interact with the application using
 * data model definitions, which are used to describe the formats of the design and actual data.
 *
 */
public final class DataModelDefinition {
	/**
	 * Strategy id and option set are fixed at construction. The id and description can be changed
	 * afterwards.
	 */
	private final String _strategyId;
	private DataModelPath _modelId;
	private String _description;
	private final OptionSet _definitionOptionSet;

	public DataModelDefinition(String strategyId, DataModelPath dataModelId, String description,
			OptionSet definitionOptionSet) {
		_strategyId = strategyId;
		_modelId = dataModelId;
		_description = description;
		_definitionOptionSet = definitionOptionSet;
	}

	/**
	 * Returns the conversion strategy id associated with the mapping definition.
	 *
	 * @return the conversion strategy id associated with this mapping definition
	 */
	public String getStrategyId() {
		return _strategyId;
	}

	/**
	 * Returns the model id of this model
	 *
	 * @return the model id of this mapping definition
	 */
	public DataModelPath getId() {
		return _modelId;
	}

	/**
	 * Updates the model id of this mapping definition.
	 *
	 * @param id
	 *            the id to set
	 */
	public void setId(DataModelPath id) {
		_modelId = id;
	}

	/**
	 * Gets description of the data model mapping
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * Sets description of the data model mapping
	 *
	 * @param description
	 */
	public void setDescription(String description) {
		_description = description;
	}

	/**
	 * Returns any additional information needed by the strategy about this data model mapping.
	 *
	 * @return the option set containing the configuration details of this data model mapping
	 */
	public OptionSet getDefinitionOptionSet() {
		// Returns the live option set, which deserialization fills in place.
		return _definitionOptionSet;
	}

	public boolean equals(Object obj) {
		boolean result = this == obj;
		if (!result && obj instanceof DataModelDefinition) {
			DataModelDefinition other = (DataModelDefinition) obj;
			result = getObjectsForEquals().equals(other.getObjectsForEquals());
		}
		return result;
	}

	public int hashCode() {
		return getObjectsForEquals().hashCode();
	}

	/**
	 * Description is not part of equality. The id is mutable and is included, so changing it
	 * changes hashCode; don't change it while the definition is a hash key.
	 */
	private List<?> getObjectsForEquals() {
		return Arrays.asList(_strategyId, _modelId, _definitionOptionSet);
	}

	public String toString() {
		return getObjectsForEquals().toString();
	}
}
