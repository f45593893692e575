package com.ellelia.stub;

import java.io.IOException;
import java.util.Map;

/**
 * Associates a correlation condition with a response. If the
 * correlation condition is met, the response should be served.
 */
public class AssignCondition {
	
	/**
	 * The correlation condition for this assignment.
	 */
	private CorrelationCondition correlationCondition;

	/**
	 * The response that should be returned if the correlation
	 * condition succeeds.
	 */
	private StubResponse stubResponse;

	/**
	 * Creates an assignment of the response to the condition.
	 */
	public AssignCondition(CorrelationCondition condition, StubResponse response) {
		super();
		correlationCondition = condition;
		stubResponse = response;
	}
	
	/**
	 * Pass through method for correlation condition.
	 */
	public boolean matches(IMessageCorrelationPayload messageCorrelation, Map<String, String> substitutes) {
		boolean ret = true;
		if (correlationCondition != null) {
			ret = correlationCondition.matches(messageCorrelation, substitutes);
		}
		return ret;
	}

	/**
	 * Returns the response of the stub response, or NULL if it could
	 * not be read.
	 */
	public Object getResponse() {
		Object ret = null;
		try {
			ret = stubResponse.getResponse();
		} catch (IOException ioe) {
			Logger.getLogger().warnTrace(ioe);
		}
		return ret;
	}

	public CorrelationCondition getCorrelationCondition() {
		return correlationCondition;
	}

	public StubResponse getStubResponse() {
		return stubResponse;
	}
}
