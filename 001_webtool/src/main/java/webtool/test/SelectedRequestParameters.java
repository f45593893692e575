package webtool.test;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The request parameters picked in the stub wizard for each test: the XPaths of the XML
 * parameters and the names of the URL parameters, and whether each kind is picked
 * automatically.
 */
public class SelectedRequestParameters {
	private final Map<Test, Collection<String>> xPaths = new HashMap<Test, Collection<String>>();
	private final Map<Test, Collection<String>> urlParameters = new HashMap<Test, Collection<String>>();
	private final Map<Test, Boolean> automaticXPathParams = new HashMap<Test, Boolean>();
	private final Map<Test, Boolean> automaticUrlParams = new HashMap<Test, Boolean>();

	public void putXPaths(Test test, Collection<String> paths) {
		xPaths.put(test, paths);
	}

	/**
	 * @return the XPaths picked for the test, or null when none were recorded for it
	 */
	public Collection<String> getXPaths(Test test) {
		return xPaths.get(test);
	}

	public void putUrlParameters(Test test, Collection<String> names) {
		urlParameters.put(test, names);
	}

	/**
	 * @return the URL parameters picked for the test, or null when none were recorded for it
	 */
	public Collection<String> getUrlParameters(Test test) {
		return urlParameters.get(test);
	}

	public void putAutomaticXPathParams(Test test, boolean automatic) {
		automaticXPathParams.put(test, Boolean.valueOf(automatic));
	}

	public boolean getAutomaticXPathParams(Test test) {
		return Boolean.TRUE.equals(automaticXPathParams.get(test));
	}

	public void putAutomaticUrlParams(Test test, boolean automatic) {
		automaticUrlParams.put(test, Boolean.valueOf(automatic));
	}

	public boolean getAutomaticUrlParams(Test test) {
		return Boolean.TRUE.equals(automaticUrlParams.get(test));
	}
}
