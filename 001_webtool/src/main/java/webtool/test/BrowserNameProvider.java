package webtool.test;

import com.ellelia.tool.BatchContext;

/**
 * A branch of a test that knows which browser its browser tests run in.
 */
public interface BrowserNameProvider {

	/**
	 * @return the name of the browser used in the run of the context, or null when none is set
	 */
	public String getBrowserName(BatchContext batchContext);
}
