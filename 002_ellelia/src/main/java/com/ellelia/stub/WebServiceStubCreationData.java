package com.ellelia.stub;

import com.ellelia.ws.wsdl.WsdlWrapper;

/**
 * Supplies what is needed to create a stub for one WSDL operation: its name, the WSDL location and
 * wrapper, and the correlation and assignment condition sets.
 */
public interface WebServiceStubCreationData {
	/**
	 * Returns the operation name.
	 * @return the operation name
	 */
	public abstract String getOperationName();

	/**
	 * Returns the WSDL for the operation.
	 * @return the WSDL that specifies the operation
	 */
	public abstract String getWsdlURL();

	/**
	 * Returns the condition set that will be used to determine if this is the default
	 * stub for the operation.
	 * @return the condition set for the operation
	 */
	public abstract CorrelationConditionSet getCorrelationConditionSet();

	/**
	 * Returns the condition set that will be used to assign variables after
	 * a response is determined for the operation
	 * @return the assignment condition set or null if there is none set
	 */
	public abstract AssignConditionSet getAssignConditionSet();
	
	/**
	 * Returns the WsdlWrapper for the operation.
	 * @return the WsdlWrapper for the operation.
	 */
	public abstract WsdlWrapper getWsdlWrapper();
}
