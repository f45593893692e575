package com.ellelia.xml.convert;

/**
 * <code>DataModel</code> instances represent the format of a data model. Different conversion strategies will use this
 * information in different ways.
 *
 */
public interface DataModel {

	/**
	 * Returns the conversion strategy id associated with this data model.
	 *
	 * @return the conversion strategy id associated with this data model
	 */
	public String getStrategyId();

	/**
	 * Path that identifies this model. The loader logs it next to the strategy id when the model
	 * is registered.
	 */
	public DataModelPath getId();

	public String getModelName();

	public String getDescription();
}
