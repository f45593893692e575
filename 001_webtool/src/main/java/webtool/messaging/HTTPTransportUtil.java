/*
 * Keeps per-session HTTP state on the top-level batch context when that context is a
 * SessionContext: cookies, an SSL socket factory, cached keep-alive transports for HTTP 1.0 and
 * 1.1, and a performance data list. Each accessor climbs to getTopBatchContext. It returns null,
 * or does nothing, when the context is null or the top context is not a SessionContext.
 * initHTTPTransport is the main path: it picks the cached transport for the requested HTTP
 * version, copies the configured headers and adds forwarded and OAuth headers to the copy. It then
 * creates a new transport or reconfigures the cached one, and configHTTPTransport attaches
 * cookies, the address provider, the SSL factory and the proxy. The keep-alive flag decides
 * whether the transport stays cached for the next call.
 */
package webtool.messaging;

import com.ellelia.net.InetAddressProvider;
import com.ellelia.proxy.ProxyUtil;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.KeyValuePair;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStoreException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import webtool.data.NameValuePair;
import webtool.data.NameValueProperties;
import webtool.security.KeyStoreData;
import webtool.security.SSLUtil;
import webtool.security.oauth.OAuthConfiguration;
import webtool.security.oauth.OAuthUtil;

public class HTTPTransportUtil {
	

	public static CookiePot getCookies(IBatchContext bc) {
		CookiePot cookies = null;
		if (bc != null) {
			IBatchContext topBc = bc.getTopBatchContext();
			if (topBc instanceof SessionContext) {
				cookies = ((SessionContext) topBc).getCookies();
			}
		}
		return cookies;
	}
	
	/**
	 * Returns the session's cached factory if there is one. Otherwise it builds one from
	 * keyStoreData, falling back to SSLUtil's default factory when there is no key store data or
	 * building throws IOException, and caches any non-null result on the session.
	 */
	public static SSLSocketFactory getSSLSocketFactory(IBatchContext bc, KeyStoreData keyStoreData) {
		SSLSocketFactory factory = null;
		if (bc != null) {
			IBatchContext topBc = bc.getTopBatchContext();
			if (topBc instanceof SessionContext) {
				SessionContext sc = (SessionContext) topBc;
				factory = sc.getSSLSocketFactory();
				if (factory == null) {
					if (keyStoreData != null) {
						try {
							factory = SSLUtil.getSocketFactory(keyStoreData, bc);
						}
						catch (IOException e) {
							AppLogger.logException(e);
						}
					}
					if (factory == null) { //no keyStoreData.keyStore defined, or caught exception above
						factory = SSLUtil.getSocketFactory(bc);
					}
					if (factory != null) {
						sc.putSSLSocketFactory(factory);
					}
				}
			}
		}
		return factory;
	}

	/**
	 * Clearing the cached factory makes the next getSSLSocketFactory call rebuild it from whatever
	 * key store data it is given.
	 */
	public static void removeSSLSocketFactory(IBatchContext bc) {
		if (bc != null) {
			IBatchContext topBc = bc.getTopBatchContext();
			if (topBc instanceof SessionContext) {
				SessionContext sc = (SessionContext) topBc;
				sc.putSSLSocketFactory(null);
			}
		}
	}

	public static HTTPTransport getHTTPTransport10(IBatchContext bc) {
		HTTPTransport transport = null;
		if (bc != null) {
			IBatchContext topBc = bc.getTopBatchContext();
			if (topBc instanceof SessionContext) {
				transport = ((SessionContext) topBc).getHTTPTransport10();
			}
		}
		return transport;
	}
	
	/**
	 * setHTTPTransport
	 */
	public static void setHTTPTransport10(IBatchContext bc, HTTPTransport httpTransport) {
		if (bc != null) {
			IBatchContext topBc = bc.getTopBatchContext();
			if (topBc instanceof SessionContext) {
				((SessionContext) topBc).putHTTPTransport10(httpTransport);
			}
		}
	}	
	
	public static HTTPTransport getHTTPTransport11(IBatchContext bc) {
		HTTPTransport transport = null;
		if (bc != null) {
			IBatchContext topBc = bc.getTopBatchContext();
			if (topBc instanceof SessionContext) {
				transport = ((SessionContext) topBc).getHTTPTransport11();
			}
		}
		return transport;
	}
	
	/**
	 * setHTTPTransport
	 */
	public static void setHTTPTransport11(IBatchContext bc, HTTPTransport httpTransport) {
		if (bc != null) {
			IBatchContext topBc = bc.getTopBatchContext();
			if (topBc instanceof SessionContext) {
				((SessionContext) topBc).putHTTPTransport11(httpTransport);
			}
		}
	}	

	public static List<? extends RequestResponsePerformanceData> getPerformanceDataSet(IBatchContext bc) {
		List<? extends RequestResponsePerformanceData> perfData = null;
		if (bc != null) {
			IBatchContext topBc = bc.getTopBatchContext();
			if (topBc instanceof SessionContext) {
				perfData = ((SessionContext) topBc).getPerformanceDataSet();
			}
		}
		return perfData;
	}

	/**
	 * setPerformanceDataSet is used to provide the set of PerformanceData
	 * elements to use for collecting the HTTP request/response RTT.
	 * 
	 * @param perfDataSet
	 * @param bc
	 */
	public static void setPerformanceDataSet(
			List<? extends RequestResponsePerformanceData> perfDataSet,
			IBatchContext bc) {
		if (bc != null) {
			IBatchContext topBc = bc.getTopBatchContext();
			if (topBc instanceof SessionContext) {
				((SessionContext) topBc).setPerformanceDataSet(perfDataSet);
			}
		}

	}

	/**
	 * initHTTPTransport
	 */
	public static HTTPTransport initHTTPTransport(HTTPTransportHandler handler,
							TransportProperties transportProperties, 
							SoapLogConfiguration logConfig,
							List<KeyValuePair<String, String>> urlParams,
							IBatchContext bc) {
		
		HTTPTransport httpTransport = null;
		boolean use1_1 = transportProperties.isHTTP11Transport();
		if (use1_1) {
			httpTransport = HTTPTransportUtil.getHTTPTransport11(bc);
		}
		else {
			httpTransport = HTTPTransportUtil.getHTTPTransport10(bc);			
		}
		boolean keepAlive = transportProperties.getKeepAlive();
		
		boolean useChunking = transportProperties.getUseChunking();
		
		HTTPProperties selectedHTTPProperties = transportProperties.getSelectedHTTPProperties();
		// The headers are copied so that the forwarded and OAuth headers added below never change
		// the configured properties used by later requests.
		NameValueProperties httpHeadersCopy = selectedHTTPProperties.getHTTPHeaders().createCopy();
		
		setupHeaders(httpHeadersCopy, bc);
		
		setupOAuth(handler, selectedHTTPProperties, httpHeadersCopy, urlParams, bc);
		
		// If KeyStoreException is thrown, keyStoreData stays null, so getSSLSocketFactory later
		// falls back to the default factory.
		KeyStoreData keyStoreData = null;
		try {
			keyStoreData = selectedHTTPProperties.getKeyStoreData();
		}
		catch (KeyStoreException e) {
			AppLogger.logException(e);
		}

		if (httpTransport == null) {
			httpTransport = new HTTPTransport(
								use1_1,
								keepAlive, 
								useChunking, 
								httpHeadersCopy, 
								keyStoreData,
								logConfig, handler);

			// Only keep-alive transports are cached; a new transport without keep-alive is used
			// for this call only.
			if (keepAlive) {
				if (use1_1) {
					setHTTPTransport11(bc, httpTransport);
				}
				else {
					setHTTPTransport10(bc, httpTransport);
				}
			}
		}
		else {
			// A reused transport still carries the previous call's settings, so every per-call
			// value is pushed into it again, and its logs and authentication state are reset.
			httpTransport.setKeepAlive(keepAlive);
			httpTransport.setUseChunking(useChunking);
			httpTransport.setHTTPHeaders(httpHeadersCopy);
			// When setKeyStoreData returns true, the session's cached SSL factory is dropped so
			// that configHTTPTransport builds a new one from this key store.
			if (httpTransport.setKeyStoreData(keyStoreData)) {
				removeSSLSocketFactory(bc);
			}
			httpTransport.setLogConfig(logConfig);
			try {
				httpTransport.resetLogs();
			}
			catch (IOException ioe) {
				AppLogger.logException(ioe);
			}
			httpTransport.setHTTPTransportHandler(handler);
			httpTransport.resetAuthentication();
		}
		
		configHTTPTransport(httpTransport, keyStoreData, keepAlive, bc);
		
		// With keep-alive off, the cached transport for this version is removed. For example, a
		// keep-alive call followed by a call without keep-alive reuses the cached transport once,
		// and the call after that builds a fresh one.
		if (!keepAlive) {
			if (use1_1) {
				setHTTPTransport11(bc, null);
			}
			else {
				setHTTPTransport10(bc, null);
			}
		}

		return httpTransport;
	}
	
	private static void configHTTPTransport(
						HTTPTransport httpTransport,
						KeyStoreData keyStoreData,
						boolean keepAlive,
						IBatchContext bc) {
		setInetAddressProvider(httpTransport, bc);
		httpTransport.setLocalCookies(getCookies(bc)); //may be null
		// The session-cached SSL factory is attached only for HTTPS with keep-alive.
		if (httpTransport.isHTTPS() && keepAlive) {
			httpTransport.setSSLSocketFactory(getSSLSocketFactory(bc, keyStoreData));
		}
		// The router URL and throughput mode are read from bc itself, not from the top context. A
		// non-empty router URL is installed as the proxy, and a malformed one is only logged. High
		// throughput mode turns response processing off.
		if (bc instanceof MessagingToolContext) {
			String url = ((MessagingToolContext)bc).getRouterURL();
			if (url != null && url.length() > 0) {
                try { 
					ProxyUtil.setProxy (new URL(url));
				} 
				catch( MalformedURLException e ) 
				{
					AppLogger.logException(e);
				}
			}
			
			httpTransport.setProcessResponse(!((MessagingToolContext)bc).isHighThroughputMode());
		}
	}
	
	/**
	 * setInetAddressProvider
	 */
	private static void setInetAddressProvider(HTTPTransport httpTransport,	IBatchContext bc) {
		
		InetAddressProvider iaProv = null;
		// The transport's provider is replaced only when the context holds one under CONTEXT_KEY.
		if (bc.get(InetAddressProvider.CONTEXT_KEY) != null){		
			iaProv = (InetAddressProvider)bc.get(InetAddressProvider.CONTEXT_KEY);
		}
		
		if (iaProv != null){
			httpTransport.setInetAddressProvider(iaProv);
		}
	}
	
	/*
	 * setupHeaders
	 * 	looking up batch context for forwarding headers to add to request
	 */	
	private static void setupHeaders(NameValueProperties httpHeaders, IBatchContext bc) {
		Map<String, String> headers = null;
		// Forwarded headers come from the top context's local values, and anything that is not a
		// Map is ignored. For example, a map {X-Trace=abc} adds the header X-Trace: abc to the
		// copied header set.
		Object obj = bc.getTopBatchContext().getLocal(IMessagingContextKeys.MESSAGE_FORWARD_HEADERS_KEY);
		if (obj instanceof Map<?, ?>) {
			headers = (Map<String, String>) obj;
		}	
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				httpHeaders.addProperty(new NameValuePair(entry.getKey(), entry.getValue()));
			}
		}			
	}

	private static void setupOAuth(HTTPTransportHandler handler,
	HTTPProperties selectedHTTPProperties, NameValueProperties httpHeaders,
	List<KeyValuePair<String, String>> urlParams, IBatchContext bc) {

		// OAuth is skipped when there are no properties or URL parameters, or when the
		// configuration is missing or disabled. Otherwise the signature is computed over the HTTP
		// method, the handler's target URL and the URL parameters, and it is set as the
		// Authorization header.
		if ((selectedHTTPProperties == null) || (urlParams == null))
			return;

		OAuthConfiguration config = selectedHTTPProperties.getOAuthConfiguration();

		if ((config == null) || !config.performOAuth())
			return;

		String httpMethod = selectedHTTPProperties.getHTTPMethodString();
		String baseURL = handler.getTargetURL();
		String oauthSignature = OAuthUtil.performSignature(bc, config, httpMethod, baseURL, urlParams);
		httpHeaders.setProperties("Authorization", oauthSignature);
	}
}
