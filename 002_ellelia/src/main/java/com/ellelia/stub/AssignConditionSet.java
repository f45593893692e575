package com.ellelia.stub;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class AssignConditionSet {
	private final Vector<AssignCondition> assignConditions = new Vector<AssignCondition> ();
	
	public void addAssignCondition(AssignCondition condition) {
		assignConditions.add(condition);
	}
	
	/**
	 * Returns the appropriate stub response object for the message correlation
	 * payload, or <code>NULL</code> if the payload does not meet any correlation
	 * conditions for this service operation.
	 * 
	 * @param messageCorrelation
	 * @param substitutes
	 */
	public Object getResponse(IMessageCorrelationPayload messageCorrelation, Map<String, String> substitutes) {
		Object ret = null;
		Iterator<AssignCondition> it = assignConditions.iterator();
		while (it.hasNext()) {
			AssignCondition condition = it.next();
			if (condition.matches(messageCorrelation, substitutes)) {
				ret = condition.getResponse();
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the live vector, so changes made through it affect matching.
	 */
	public Vector<AssignCondition> getAssignConditions() {
		return assignConditions;
	}
	
	public int size() {
		return assignConditions.size();
	}
}
