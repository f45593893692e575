/*
 * Records the browser's HTTP traffic into a list the caller supplies. Each response the browser
 * reports is wrapped in a WebBrowserRequestResponsePair and appended to that list. As a proxy
 * listener, it also strips caching headers from non-image requests coming from the client. Every
 * other proxy event is ignored.
 */
package melririx.api.browser2;

import java.util.List;

import webtool.browsercontroller.BrowserEventAdapter;
import webtool.browsercontroller.ResponseData;
import webtool.proxy.ProxyErrorEvent;
import webtool.proxy.ProxyEvent;
import webtool.proxy.ProxyListener;
import webtool.proxy.WebtoolProxyUtil;

/**
 * Internal class for capturing all web traffic to / from the browser.
 * 
 */
class HttpTrafficCaptor extends BrowserEventAdapter implements ProxyListener {
	
	/**
	 * The list belongs to the caller, who reads it. This class only appends to it and never
	 * removes entries.
	 */
	private List<WebBrowserRequestResponsePair>	capturedHttpTraffic;

	HttpTrafficCaptor( List<WebBrowserRequestResponsePair> trafficCollector ) {
		this.capturedHttpTraffic = trafficCollector;
	}

	/**
	 * Responses are appended as they arrive, so the list keeps their arrival order.
	 */
	public void responseDataReceived( ResponseData data ) {
		capturedHttpTraffic.add( new WebBrowserRequestResponsePair( data ) );
	}

	public void onRequestFromClient( ProxyEvent event ) {
		// Each request from the browser passes through here, and caching headers are removed when
		// the request is not for an image.
		WebtoolProxyUtil.stripCachingHeadersFromNonImageRequest( event );
	}

	/**
	 * Proxy errors and the remaining events below are deliberately no-ops.
	 */
	public void onFatalError( ProxyErrorEvent event ) {
		// Ignored
	}

	public void onLogin( ProxyEvent event ) {
		// Not used
	}

	public void onAbortedRequestFromClient( ProxyEvent event ) {
		// Not used
	}	

	public void onRequestToServer( ProxyEvent event ) {
		// Not used
	}

	public void onResponseFromServer( ProxyEvent event ) {
		// Not used
	}

	public void onResponseToClient( ProxyEvent event ) {
		// Not used
	}

	public void onSSLConnectRequestFromClient( ProxyEvent event ) {
		// Not used
	}
}
