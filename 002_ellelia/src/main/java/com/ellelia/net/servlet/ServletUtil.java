package com.ellelia.net.servlet;

import com.ellelia.net.InputStreamUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utilities for the Servlet package.
 */
public class ServletUtil {
	/**
	 * The request attribute containing the original URI if the request has
	 * been forwarded -- see {@code RequestDispatcher.forward}.
	 *
	 * <p> The value is <tt>javax.servlet.forward.request_uri</tt>.
	 */
	public static final String NL_ORIGINAL_PATH= "javax.servlet.forward.request_uri";; //$NON-NLS-1$;

	/**
	 * The request attribute containing the original URL parameters string
	 * if the request has been forwarded -- see {@code RequestDispatcher.forward}.
	 *
	 * <p> The value is <tt>javax.servlet.forward.query_string</tt>.
	 */
	public static final String NL_URL_PARAMETERS= "javax.servlet.forward.query_string"; //$NON-NLS-1$

	private static final String NL_TEXT_XML= "text/xml"; //$NON-NLS-1$
	private static final String NL_FOO= "<foo/>"; //$NON-NLS-1$
	private static final String NL_ERROR= "<Error>"; //$NON-NLS-1$
	private static final String NL_ERROR_END= "</Error>"; //$NON-NLS-1$
	private static final String NL_SPACE= " "; //$NON-NLS-1$
	private static final String NL_COLONSPACE= ": "; //$NON-NLS-1$
	private static final String NL_CRLF= "\r\n"; //$NON-NLS-1$

	/**
	 * Returns the contents of a servlet request as an array of bytes.
	 * @param request The request to use.
	 * @return The contents as an array of bytes.
	 * @exception IOException if a communications error occurs.
	 */
	public static ByteArrayOutputStream getByteStream(HttpServletRequest request)
		throws IOException
	{
		// Reads the whole request body into memory. The request stream is closed even if reading
		// fails, and the body cannot be read again afterwards.
		InputStream in= request.getInputStream();
		ByteArrayOutputStream baos= new ByteArrayOutputStream();

		try {
			InputStreamUtil.readInputStream(baos, in, false);
		} finally {
			in.close();
		}

		return baos;
	}

	/**
	 * Returns the request headers as a map.
	 * @param request The current servlet request.
	 * @return The request headers as a map.
	 */
	 public static Map<String, String> getHeaders(HttpServletRequest request) {
		// A null request gives an empty map. HashMap keeps no header order, and a header sent more
		// than once keeps only the value getHeader returns, which is the first.
		Map<String, String> headers= new HashMap<String, String>();

		if (request != null) {
			for (Enumeration<?> elems= request.getHeaderNames(); elems.hasMoreElements(); ) {
				String name= (String) elems.nextElement();
				String value= request.getHeader(name);
				headers.put(name, value);
			}
		}
		return headers;
	 }

	 /**
	  * Unlike getHeaders, this path dereferences the request, so it must not be null.
	  */
	 public static String getHeadersAsString(HttpServletRequest request) {
		 Map<String, String> headers= getHeaders(request);
		 return getHeadersAsString(headers, request);
	}


	/**
	 * Get the HTTP-header part of a traffic trace record, as a string.
	 * @param headers The headers to use.
	 * @param request The current servlet request.
	 * @return The HTTP-header part of the record as a string.
	 */
	public static String getHeadersAsString(Map<String, String> headers, HttpServletRequest request) {
		// A forwarded request reports the forward target as its URI. The forward attribute keeps
		// the path the client asked for.
		String originalPath= (String) request.getAttribute(ServletUtil.NL_ORIGINAL_PATH);
		return	getHeadersAsString(headers, request.getMethod(),
		                           originalPath == null ? request.getRequestURI() : originalPath,
		                           getParametersAsString(request),
		                           request.getProtocol());
	 }

	/**
	 * Get the HTTP-header part of a traffic trace record, as a string.
	 * @param headers The headers to use.
	 * @param method GET, POST, etc.
	 * @param uri Everything up to the parameters (if any).
	 * @param query The parameters (or other query string).
	 * @param status The status of the response (or other adjunct information).
	 * @return The HTTP-header part of the record as a string.
	 */
	public static String getHeadersAsString(Map<String, String> headers,
	                                        String method, String uri,
	                                        String query, String status) {
		// The first line is method, space, uri plus query, space, status, e.g. "POST /svc?a=1
		// HTTP/1.1". Then comes one "name: value" line per header, and every line ends in CRLF.
		StringBuilder sb= new StringBuilder();

		if (StringUtil.hasContent(method)) {
			sb.append(method).append(NL_SPACE);
		}
		if (StringUtil.hasContent(uri)) {
			sb.append(uri);
		}
		if (StringUtil.hasContent(query)) {
			// getParametersAsString already starts with '?', so only a bare query gets one added.
			if (!query.startsWith("?")) { //$NON-NLS-1$
				sb.append("?"); //$NON-NLS-1$
			}
			sb.append(query);
		}
		if (StringUtil.hasContent(status)) {
			// No leading space is added when status is the only part.
			if (sb.length() > 0) {
				sb.append(NL_SPACE);
			}
			sb.append(status);
		}

		// This is always emitted, so a record with no first-line parts still starts with CRLF.
		sb.append(NL_CRLF);

	 	// headers must not be null.
	 	Set<Entry<String, String>> set= headers.entrySet();

		if (set != null) {
			for (Entry<String, String> entry : set) {
				sb.append(entry.getKey()).append(NL_COLONSPACE).append(entry.getValue()).append(NL_CRLF);
			}
		}

		return sb.toString();
	 }

	/**
	 * Get the HTTP parameters part of a traffic trace record, as a string.
	 * @param request The current servlet request.
	 * @return The HTTP parameters part of the record as a string.
	 */
	public static String getParametersAsString(HttpServletRequest request) {
		// See if the request has been forwarded...
		String originalParams= (String) request.getAttribute(NL_URL_PARAMETERS);

		if (originalParams != null) {
			// The forwarded query string is used verbatim, so an empty one still gives "?".
			return new StringBuilder("?").append(originalParams).toString(); //$NON-NLS-1$

		} else { // We'll have to construct a parameter string...
			// The string is rebuilt from the parsed parameters without URL encoding, one pair per
			// value. a=[1,2], b=[x] gives "?a=1&a=2&b=x", with pair order following the map.
			Map<String, String[]> params= request.getParameterMap();
			Set<Entry<String, String[]>> entries= params.entrySet();
			StringBuilder sb= new StringBuilder();

			sb.append('?');
			for (Entry<String, String[]> entry : entries) {
				for (String paramValue : entry.getValue()) {
					// A length above 1 means a pair already follows the '?', so '&' goes only
					// between pairs.
					if (sb.length() > 1) {
						sb.append('&');
					}
					sb.append(entry.getKey()).append('=').append(paramValue);
				}
			}

			// No parameters gives "" rather than a lone "?".
			if (sb.length() > 1) {
				return sb.toString();
			}
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Send the server's proforma sign-of-life response to an incoming client request.
	 * @param response The response object to send to the original client.
	 */
	public static void sendFooResponse(HttpServletResponse response) {
		if (response != null) {
			// The content type is set before getWriter, since the response charset can no longer
			// change once the writer is obtained.
			response.setContentType(NL_TEXT_XML);
			try {
				PrintWriter pw= response.getWriter();

				// Nothing is flushed here; the container sends the body when the response
				// completes.
				pw.println(NL_FOO);
			} catch (IOException e) {
				AppLogger.logException(e);
			}
		} else {
			AppLogger.firewall("Unexpected null response!"); //$NON-NLS-1$
		}
	}

	/**
	 * Send an error message as the response to an incoming client request.
	 * This is the server's way of saying "something unexpected has gone wrong".
	 * @param response The response object to send to the original client.
	 * @param errorMessage The error message to send.
	 */
	public static void sendErrorMessage(HttpServletResponse response, String errorMessage) {
		if (response != null) {
			response.setContentType(NL_TEXT_XML);
			try {
				PrintWriter pw= response.getWriter();

				pw.println(NL_ERROR);
				pw.println(XMLUtil.toXML(errorMessage, false));
				pw.println(NL_ERROR_END);
			} catch (IOException e) {
				AppLogger.logException(e);
			}
		} else {
			AppLogger.firewall("Unexpected null response!"); //$NON-NLS-1$
		}
	}
}
