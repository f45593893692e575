/*
 * Exposes batch results as lists of iteration ids, requests, responses, execution times and
 * screenshot details, with a flush call.
 */
package com.ellelia.tool;

import java.util.List;

public interface BatchResultProvider {
	
	public List<String> getIterationIds();
	
	public List<String> getRequests();
	
	public List<String> getResponses();
	
	public List<Long> getExecutionTimes();
	
	public List<ScreenshotDetailProvider> getScreenshotDetails();
	
	public void flushResults();

}
