package webtool.browsercontroller;

import com.ellelia.file.FileUtil;
import com.ellelia.net.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.ChunkedInputStream;

import webtool.proxy.HTTPMessageHeader;
import webtool.proxy.HTTPRequestMessage;
import webtool.proxy.HTTPResponseMessage;
import webtool.proxy.ProxyErrorEvent;
import webtool.proxy.ProxyEvent;
import webtool.proxy.ProxyListener;
import webtool.proxy.RealmRecordingListener;

/**
 * This class is designed to take events from the proxy and convert them into data
 * for a BrowserEventListener.
 */
public class ProxyEventHandler implements ProxyListener {
	private static final String NL_POST = "POST";
	private static final String NL_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String NL_IF_MODIFIED_SINCE = "If-Modified-Since";
	private static final String NL_IF_NONE_MATCH = "If-None-Match";
	private static final String NL_CHROME = "Chrome";
	private static final String NL_USER_AGENT = "User-Agent";
	/**
	 * Ten lowercase ASCII letters, the host shape of the Chrome probe ignored in
	 * isChromeDefaultUnknownHost.
	 */
	private static final String NL_HOST_REGEX = "[a-z]{10}";
	private static final String NL_EXPECTED_FILE = "/";
	private static final String NL_HEAD = "HEAD";
	BrowserEventListener listener;
	RealmRecordingListener realmRecorder;
	boolean recording = false;
	private Vector<String> asynchronousURLs;
	private Vector<String> asynchURLsPendingRemoval;
	private boolean reportNextErrorCode = false;
	
	/**
	 * Creates a new proxy event handler that converts events from the proxy into
	 * ResponseData objects which it sends to the given listener.
	 */
	public ProxyEventHandler(BrowserEventListener listener) {
		this.listener = listener;
		this.asynchronousURLs = new Vector<String>();
		this.asynchURLsPendingRemoval = new Vector<String>();
		realmRecorder = new RealmRecordingListener();
	}

	/**
	 * When the proxy delivers a response to the client, this is when the response
	 * will be sent to the browser. This will take all the data we've got, package
	 * it up into a neat little object, and send it to the listener.
	 *
	 * @param conversation the request/response pair
	 */
	public void onResponseToClient(ProxyEvent conversation) {
		// Every response reaches the realm recorder, including error responses. onLogin later
		// looks up the realm by path from it.
		realmRecorder.receivedResponse(conversation);
		
		HTTPRequestMessage request = conversation.getRequest();
		HTTPResponseMessage response = conversation.getResponse();
		
		// Used for reporting.
		String url = conversation.getWellFormedRequest();
		
		if (request.isReportErrorCode()) {
			// Report error codes other than 401.
			int code = response.getResponseCode();
			// Only codes of 400 and above are reported, and 401 is excluded. The flag was set in
			// onRequestToServer after reportNextErrorCode.
			if (code != 401 && code >= 400) {
				String message = HttpUtil.getLabelByResponseErrorCode(code);
				listener.reportError(message, null, false, url, 0);
			}
		}
		
		// Once the response has arrived, the URL leaves pending removal, so a later abort no
		// longer puts it back on the asynchronous list.
		if (asynchURLsPendingRemoval.contains(url)) {
			asynchURLsPendingRemoval.remove(url);
		}

		
		String postData = null;
		if (request.getMethod().equalsIgnoreCase(NL_POST)) {
			// The body bytes are decoded with the platform default charset.
			postData = new String(request.getBody());
		}
		String requestHeaders = request.getHeader().toString();
		String responseHeaders = response.getHeader().toString();
		byte[] content = response.getBody();
		String username = request.getBasicAuthUsername();
		String password = request.getBasicAuthPassword();
		
		// An empty body skips decoding. Chunking is removed before gunzip, because the chunk
		// framing wraps the compressed bytes. If either step fails, the bytes so far are passed on
		// unchanged.
		if (content.length != 0) {
			if (isChunked(response.getHeader())) {
				content = dechunk(content);
			}
			// Also handle gzipped content-encoding.
			if (isGZIPCompressed(response.getHeader())) {
				content = decompressGZIP(content);
			}
		}
		
		// This tag is set in onRequestFromClient for asynchronous requests.
		boolean isAsynchronous = "WK-Asynch-Request".equals(conversation.getTag());
		
		ResponseData data = new ResponseData(url, username, password, postData, requestHeaders, responseHeaders, content, isAsynchronous);
		listener.responseDataReceived(data);
	}
	
	/**
	 * Call this if the next response should have its error status code reported
	 * instead of just returned back to the browser.
	 */
	public void reportNextErrorCode() {
		// One-shot flag. It is cleared either by the next onRequestToServer or by a fatal error of
		// type 1 or 2, whichever comes first.
		reportNextErrorCode = true;
	}

	/**
	 * This method is invoked when a Client to Proxy SSL connection is about to be established. If the
	 * certificate is not installed, a missing certificate error is reported.
	 */
	public void onSSLConnectRequestFromClient(ProxyEvent event) {
		BrowserController bc = this.listener.getBrowserController();
		// Only controllers that can verify certificates report this, and they report on every SSL
		// connect. MissingCertificateReporter keeps the user notice to one.
		if (bc instanceof CertificateVerifier) {
			CertificateVerifier verifier = (CertificateVerifier)bc;
			if (!verifier.isCertificateInstalled()) {
				bc.reportError(MissingCertificateReporter.STR_NO_CERT,
						MissingCertificateReporter.STR_NO_CERT_DETAIL, true, null, 0);
			}
		}
	}

	public void onRequestFromClient(ProxyEvent event) {
		HTTPRequestMessage message = event.getRequest();
		HTTPMessageHeader header = message.getHeader();
		boolean isAsynchronous = false;
		// The marker header is taken out so it is not forwarded to the server.
		String value = header.getValue("WK-Asynch-Request");
		if (value != null) {
			header.removePair("WK-Asynch-Request");
			isAsynchronous = true;
			
		}
		
		// Check if the request URL was previously marked as asynchronous.
		String url = event.getWellFormedRequest();
		// A URL registered by addAsynchronousURL covers one request. Vector.remove drops only one
		// occurrence. Parking the URL as pending lets an abort restore it.
		if (asynchronousURLs.contains(url)) {
			asynchronousURLs.remove(url);
			asynchURLsPendingRemoval.add(url);
			isAsynchronous = true;
		}
		
		if (isAsynchronous) {
			// onResponseToClient reads this tag to mark the ResponseData as asynchronous.
			event.setTag("WK-Asynch-Request");
			removeIESpecificHeaders(header);
		}
		
		if (recording) {
			// When recording the accept-encoding header needs to be removed because
			// we decompress gzipped content, which would garble the data if the
			// browser also tried to decompress it.
			header.removePair(NL_ACCEPT_ENCODING);
		}
	}

	/**
	 * If an aborted request's URL was pending removal from the asynchronous
	 * tracking, it is put back into the list of asynchronous URLs so that a
	 * repeated request is again treated as asynchronous.
	 *
	 * @param event the proxy event that tells us a request was aborted
	 */
	public void onAbortedRequestFromClient(ProxyEvent event) {
		String url = event.getWellFormedRequest();
		if (asynchURLsPendingRemoval.contains(url)) {
			asynchURLsPendingRemoval.remove(url);
			asynchronousURLs.add(url);
		}
	}

	public void onResponseFromServer(ProxyEvent event) {
	}
	
	public void onRequestToServer(ProxyEvent event) {
		HTTPRequestMessage message = event.getRequest();
		// The flag moves onto the request, so onResponseToClient sees it through isReportErrorCode
		// for this conversation only.
		if (reportNextErrorCode) {
			reportNextErrorCode = false;
			message.setReportErrorCode(true);
		}
	}
	
	public void onLogin(ProxyEvent event) {
		String username = event.getUsername();
		String password = event.getPassword();
		String servicePrincipal = event.getServicePrincipal();
		String path = event.getWellFormedRequest();
		int type = event.getAuthType();

		listener.onLogin(username, password, servicePrincipal, realmRecorder.getRealm(path), path, type);
	}
	
	public void onFatalError(ProxyErrorEvent event) {
		int errorType = event.getErrorType();
		
		// Error types 1 and 2 are only reported when the next error code was requested.
		String message = null;
		// Any other error type is always reported, whatever the flag says.
		if (errorType == 1 || errorType == 2) {
			if (reportNextErrorCode) {
				reportNextErrorCode = false;
				message = event.getPrettyErrorMessage();
			}
		}else{
			message = event.getPrettyErrorMessage();
		}

		
		if (message != null) {
			// Fatal errors are shown modally and carry no location; the line number is -1.
			listener.reportError(message, null, true, null, -1);
		} else if (!isChromeDefaultUnknownHost(event)) { 
			// ignore errors sent to random hostname - clicking on a keyword in url bar can cause this
			Logger.getLogger().warnTrace("Fatal error without message. Type: "+errorType); //$NON-NLS-1$
		}
	}
	
	private boolean isChunked(HTTPMessageHeader header) {
		final String NL_TRANSFER_ENCODING = "transfer-encoding"; //$NON-NLS-1$
		final String NL_CHUNKED = "chunked"; //$NON-NLS-1$
		return header.containsPair(NL_TRANSFER_ENCODING, NL_CHUNKED);
	}
	
	private boolean isGZIPCompressed(HTTPMessageHeader header) {
		final String NL_CONTENT_ENCODING = "content-encoding"; //$NON-NLS-1$
		final String NL_GZIP = "gzip"; //$NON-NLS-1$
		return header.containsPair(NL_CONTENT_ENCODING, NL_GZIP);
	}
	
	private byte[] dechunk(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		try {
			// On an IOException the original bytes come back, so content may still be chunked.
			return funnel(new ChunkedInputStream(in));
		} catch (IOException ioe) {
			Logger.getLogger().warnTrace(ioe);
			return data;
		}
	}
	
	private byte[] decompressGZIP(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		try {
			// Input that is not valid gzip is logged and returned unchanged.
			return funnel(new GZIPInputStream(in));
		} catch (IOException ioe) {
			Logger.getLogger().warnTrace(ioe);
			return data;
		}
	}

	/**
	 * Sucks up all the data in the given input stream and returns it as a byte
	 * array.
	 * @param funnel the stream to convert
	 * @return the data.
	 */
	private byte[] funnel(InputStream funnel) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] part = new byte[1024];
			int len = 0;
			// Reads in 1 KB steps.
			while ((len = funnel.read(part)) != -1) {
				out.write(part, 0, len);
			}
		} catch (IOException ioe) {
			// A read error partway through is logged, and the bytes read so far are returned. A
			// truncated body can therefore pass as decoded.
			Logger.getLogger().warnTrace(ioe);
		} finally {
			FileUtil.close(funnel);
		}
		return out.toByteArray();
	}

	/**
	 * These two headers are IE-specific and we don't send them with asynchronous requests
	 * to ensure that we get a valid response.
	 *
	 * @param header the header we are to fix
	 */
	private void removeIESpecificHeaders(HTTPMessageHeader header) {
		header.removePair(NL_IF_MODIFIED_SINCE);
		header.removePair(NL_IF_NONE_MATCH);
	}
	
	/*
	 * Detects a HEAD request from Chrome for "/" on a random ten-letter host name,
	 * whose failure is not worth reporting.
	 */
	private boolean isChromeDefaultUnknownHost(ProxyErrorEvent event) {
		
		// All four request checks must hold before the User-Agent is looked at. A missing
		// User-Agent gives false.
		HTTPRequestMessage requestMessage = event.getRequest();
		// check if the request is set to a wrong domain
		// if so, then chrome is behaving badly
		if (requestMessage != null && (
				requestMessage.getMethod().equals(NL_HEAD) &&
				requestMessage.getHost().length() == 10 && 
				requestMessage.getHost().matches(NL_HOST_REGEX) && 
				requestMessage.getFile().contentEquals(NL_EXPECTED_FILE)
		)) {
			// check if the request header user-agent contains Chrome
			HTTPMessageHeader requestHeader = requestMessage.getHeader();
			String userAgent = requestHeader.getValue(NL_USER_AGENT);
			if (userAgent != null) {
				return userAgent.contains(NL_CHROME);
			}
		}
		return false;
	}

	/**
	 * Affects only requests that arrive after the call. In recording mode Accept-Encoding is
	 * stripped from them.
	 */
	public void setRecording(boolean isRecording) {
		recording = isRecording;
	}

	/**
	 * Adds the given URL to the list of asynchronous URLs. This will result in any
	 * request to the listed URL being treated as asynchronous.
	 *
	 * @param url the URL requested.
	 */
	public void addAsynchronousURL(String url) {
		// Adding the same URL twice covers two requests, one per entry.
		asynchronousURLs.add(url);
	}
}
