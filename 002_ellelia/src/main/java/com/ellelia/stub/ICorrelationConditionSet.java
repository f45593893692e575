/*
 * Groups correlation conditions as one mechanism, with an iterator over the conditions and typed
 * accessors for the header, message, URL-parameter and URL-path conditions.
 */
package com.ellelia.stub;

import java.util.Iterator;

public interface ICorrelationConditionSet extends CorrelationMechanism
{
	public Iterator<CorrelationCondition> iterator();

	public HeaderCorrelationCondition getTransportCorrelation();
	
	public XMLMessageCorrelationCondition getMessageCorrelationCondition();

	public UrlParamCorrelationCondition getUrlParameterCorrelationCondition();

	public UrlPathCorrelationCondition getUrlPathCorrelationCondition();
}
