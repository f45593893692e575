package webtool.traffic;

import com.ellelia.data.ControlKey;
import com.ellelia.stub.UrlNameValuePair;
import com.ellelia.stub.UrlParamUtil;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Each addInvocation appends one entry to all six lists, so index i in every getter refers to the
 * same invocation; a missing request or response is stored as null, which keeps the lists aligned.
 */
public class TrafficViewerStubCreationData {
	private Vector<ControlKey> controlKeys = new Vector<ControlKey>();
	private Vector<String> requestHeaders = new Vector<String>();
	private Vector<String> responseHeaders = new Vector<String>();
	private Vector<String> requests = new Vector<String>();
	private Vector<String> responses = new Vector<String>();
	
	private Vector<String> urlArgumentsParts = new Vector<String>();
	/**
	 * Stays empty until processUrlParameters replaces it; before that, getUrlParams returns an
	 * empty set for every index.
	 */
	private List<Set<UrlNameValuePair>> urlParams = new Vector<Set<UrlNameValuePair>>();

	/**
	 * Adds invocation to stub model.
	 * 
	 * @param key control key
	 * @param invocation invocation data to process
	 */
	public void addInvocation(ControlKey key, Invocation invocation) {
		controlKeys.add(key);
		requestHeaders.add(TrafficViewerStubCreationData.getRequestHeader(invocation));
		responseHeaders.add(TrafficViewerStubCreationData.getResponseHeader(invocation));
		requests.add(TrafficViewerStubCreationData.getRequest(invocation));
		responses.add(TrafficViewerStubCreationData.getResponse(invocation));
		// The URL part goes into urlArgumentsParts only; it is turned into urlParams later by
		// processUrlParameters.
		addUrlArgumentPart(TrafficViewerStubCreationData.getParamsString(invocation));
	}

	public int getSize() {
		return controlKeys.size();
	}
	
	public boolean isEmpty() {
		return controlKeys.isEmpty();
	}

	public ControlKey getControlKey(int index) {
		ControlKey key = null;
		// The index must be non-negative; an index at or past the end returns null rather than
		// throwing.
		if (index < controlKeys.size()) {
			key = controlKeys.elementAt(index);
		}
		return key;
	}

	/**
	 * Gets request header.
	 * 
	 * @param index request index
	 * @return request header
	 */
	public String getRequestHeader(int index) {
		String ret = null;
		if (index < requestHeaders.size()) {
			ret = requestHeaders.elementAt(index);
		}
		return ret;
	}

	public String getResponseHeader(int index) {
		String ret = null;
		if (index < responseHeaders.size()) {
			ret = responseHeaders.elementAt(index);
		}
		return ret;
	}

	/**
	 * Gets request.
	 * 
	 * @param index request index
	 * @return request
	 */
	public String getRequest(int index) {
		String ret = null;
		if (index < requests.size()) {
			ret = requests.elementAt(index);
		}
		return ret;
	}
	
	public Set<UrlNameValuePair> getUrlParams(int index) {
		if (index < urlParams.size()) {
			return urlParams.get(index);
		}
		// Out of range, a new empty set is returned instead of null so callers can iterate;
		// changes to it are not kept.
		return new TreeSet<UrlNameValuePair>();
	}
	
	public String getResponse(int index) {
		String ret = null;
		if (index < responses.size()) {
			ret = responses.elementAt(index);
		}
		return ret;
	}
	
	/**
	 * Gets name of the SOAP operation executed in this test run.
	 * 
	 * @return SOAP operation executed in this test run
	 */
	public String getOperationName() {
		return TrafficViewerStubCreationUtil.getOperationName(this);
	}

	/**
	 * Returns XPath expression that may be used to check if this stub is for some particular
	 * operation. The returned expression turns out true for stubs created from requests for
	 * this operation or its children. 
	 * 
	 * @return XPath expression matching the operation, or null if none found
	 */
	public String getOperationXPath() {
		return TrafficViewerStubCreationUtil.getOperationXPath(this);
	}

	/**
	 * Processes all requests's URL parameters put into this stub creation data structure to 
	 * remove duplicates, find common (repeating) params and place it into urlParams.
	 * 
	 * @param eliminateCommonParams if surely common (repeating) params from all URLs should be discarded
	 */
	public void processUrlParameters(boolean eliminateCommonParams) {
		// Replaces urlParams with a result computed from every URL part collected so far, so
		// calling it again after more invocations recomputes the whole set.
		urlParams = UrlParamUtil.processUrlParameters(urlArgumentsParts, eliminateCommonParams);
	}

	/**
	 * Appends only to urlArgumentsParts; addInvocation is what keeps it aligned with the other
	 * lists.
	 */
	protected void addUrlArgumentPart(String args) {
		urlArgumentsParts.add(args);
	}

	private static String getRequestHeader(Invocation invocation) {
		String ret = null;
		Message message = invocation.getRequest();
		if (message != null) {
			ret = message.getHeader();
		}
		return ret;
	}

	private static String getResponseHeader(Invocation invocation) {
		String ret = null;
		Message message = invocation.getResponse();
		if (message != null) {
			ret = message.getHeader();
		}
		return ret;
	}

	private static String getRequest(Invocation invocation) {
		String ret = null;
		Message message = invocation.getRequest();
		if (message != null) {
			ret = message.getStringContent();
		}
		return ret;
	}

	private static String getResponse(Invocation invocation) {
		String ret = null;
		Message message = invocation.getResponse();
		if (message != null) {
			ret = message.getStringContent();
		}
		return ret;
	}

	/**
	 * Gets parameters part from request URI.
	 * 
	 * @param invocation
	 * @return parameters part from request URI
	 */
	private static String getParamsString(Invocation invocation) {
		String ret = null;
		Message message = invocation.getRequest();
		if (message != null) {
			String header = message.getHeader();
			// A request without a header passes null on; without a request, null is still stored
			// so the parts stay aligned.
			return UrlParamUtil.getUrlArgumentPart(header);
		}
		return ret;
	}
}
