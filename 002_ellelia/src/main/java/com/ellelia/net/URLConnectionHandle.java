/*
 * Wraps a URLConnection behind the URLHandle interface, forwarding most calls to it and applying
 * HTTP-only operations only after an instanceof check. The response body is read once in
 * getInputStream, decompressed when its encoding is gzip or deflate, and cached as bytes, so later
 * calls return fresh streams over the same data. When the static parseMultipartStreams flag is set
 * and the response code is below 300, a multipart/mixed body is parsed lazily with JavaMail. The
 * first part then supplies the body, content type, length, encoding and headers, and the second
 * part is returned as extra binary data. Most multipart lookups fall back to the connection's own
 * values when no part is found.
 */
package com.ellelia.net;

import com.ellelia.file.EncodingUtil;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * The wrapper around a URL connection.
 *
 */
public class URLConnectionHandle implements URLHandle {
	/**
	 * Static, so it is shared by every handle; it is read again on each call rather than fixed
	 * when a handle is created.
	 */
	public static boolean parseMultipartStreams = false;
	private static final String NL_CONTENT_ENCODING = "Content-Encoding";
	private static final String NL_CONTENT_LENGTH = "Content-Length";
	private static final String NL_MULTIPART_MIXED = "multipart/mixed";
	private static final String NL_TEXT_HTML = "text/html";
	private static final String NL_UNSUPPORTED = "Unsupported operation";
	private static final String NL_GZIP = "gzip";
	private static final String NL_DEFLATE = "deflate";
	
	private URLConnection conn;
	/**
	 * Built lazily by getBodyPart from the connection's stream and reused afterwards; stays null
	 * when the Content-Type is not multipart/mixed.
	 */
	MimeMultipart multipartData;
	/**
	 * Decoded body cached by the first successful getInputStream call; null until then.
	 */
	byte[] pageSource;

	protected URLConnectionHandle(URLConnection c) {
		conn = c;
	}

	/**
	 * Each call returns a new ByteArrayInputStream over the cached bytes, so the body can be read
	 * more than once, e.g. by getContentEncoding to detect the charset and again by a caller. If
	 * the copy throws, pageSource stays null and the next call reads again.
	 */
	public InputStream getInputStream() throws IOException {
		if (this.pageSource == null) {
			InputStream curInputStream = null;
			try {
				curInputStream = parseMultipartStreams ? getMultipartInputStream() : conn.getInputStream();
				// Unvalidated value; in multipart mode this may be a charset taken from the part's
				// Content-Type, which matches neither gzip nor deflate and leaves the stream
				// unwrapped.
				String encoding = getContentEncodingFromConnection(false);
				if (encoding != null && encoding.equalsIgnoreCase(NL_GZIP)) {
					curInputStream = new GZIPInputStream(curInputStream);
				} else if (encoding != null && encoding.equalsIgnoreCase(NL_DEFLATE)) {
					// The default Inflater expects zlib-wrapped deflate data, as the deflate
					// content encoding specifies.
					curInputStream = new InflaterInputStream(curInputStream, new Inflater());
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				FileUtil.copy(curInputStream, baos);
				this.pageSource = baos.toByteArray();

			} finally {
				if (curInputStream != null) {
					// Closing the decoding wrapper also closes the stream it wraps.
					curInputStream.close();
				}
			}
		}
		return new ByteArrayInputStream(pageSource);
	}

	public long getLastModified() {
		return conn.getLastModified();
	}

	public int getContentLength() {
		if (parseMultipartStreams) {
			try {
				// Multipart data is consulted only for codes below 300, which includes the -1
				// given for non-HTTP connections. An IOException from the response code falls back
				// to the connection's length.
				if (getResponseCode() < 300) {					
					return getMultipartContentLength();
				}
			} catch (IOException e) {
			}
		}
		return conn.getContentLength();
	}

	/**
	 * @see com.ellelia.net.URLHandle#disconnect()
	 */
	public void disconnect() {
		// Non-HTTP connections have nothing to disconnect and are left alone.
		if (conn instanceof HttpURLConnection) {
			((HttpURLConnection) conn).disconnect();
		}
	}

	public String getHeaderFieldKey(int index) {
		return conn.getHeaderFieldKey(index);
	}

	public String getHeaderField(int index) {
		return conn.getHeaderField(index);
	}

	public String getHeaderField(String key) {
		if (parseMultipartStreams) {
			try {
				// Same rule as getContentLength: below 300 the first part's header wins, otherwise
				// the connection's header is used.
				if (getResponseCode() < 300) {					
					return getMultipartHeaderField(key);
				}
			} catch (IOException e) {
			}
		}
		return conn.getHeaderField(key);
	}

	public Map<String, List<String>> getHeaderFields() {
		return conn.getHeaderFields();
	}

	/**
	 * @see com.ellelia.net.URLHandle#getResponseCode()
	 */
	public int getResponseCode() throws IOException {
		if (conn instanceof HttpURLConnection) {
			return HttpUtil.getResponseCode(null, (HttpURLConnection) conn);
		}

		// -1 marks a non-HTTP connection.
		return -1;
	}

	public String getContentEncoding() throws IOException {
		// The validated header value is preferred; only when it is null and the type starts with
		// text/html is the body read and its charset detected by EncodingUtil, with no declared
		// encoding passed in.
		String encoding = getContentEncodingFromConnection(true);
		if (encoding == null) {
			String contentType = getContentType();
			boolean parseForEncoding = StringUtil.startsWith(contentType, NL_TEXT_HTML);
			if (parseForEncoding) {		
				InputStreamReader reader = null;
				try {
					reader = EncodingUtil.createReader(getInputStream(), encoding, parseForEncoding);
					//TODO: it appears reader.getencoding() returns a string which is the same as the canonical name except
					//when ISO-8859-1 was specified as the encoding.  ISO8859_1 is canonical name
					encoding = reader.getEncoding();
				} finally {
					// Closing the reader closes only the stream over the cached bytes; pageSource
					// stays available.
					FileUtil.close(reader);
				}
			}
		}
		return encoding;
	}
	
	private String getContentEncodingFromConnection(boolean validate) {
		String encoding = null;
 
		if (parseMultipartStreams) {
			try {
				// Responses below 300 take the encoding from the first part and others from the
				// connection; an IOException is logged and leaves null.
				if (getResponseCode() < 300) {
					encoding = getMultipartContentEncoding(validate);	
				} else {
					encoding = URLUtil.getContentEncoding(this.conn, validate);
				}
			} catch (IOException e) {
				AppLogger.logException(e);
			}
		} else {
			encoding = URLUtil.getContentEncoding(this.conn, validate);
		}		
		
		return encoding;
	}

	public String getContentType() throws IOException {
		if (parseMultipartStreams) {
			// Unlike the other multipart lookups, an IOException from getResponseCode propagates
			// here.
			if (getResponseCode() < 300) {					
				return getMultipartContentType();
			}
		}
		return HttpUtil.getHeaderField(conn,"Content-Type");
	}

	public URL getURL() {
		return URLUtil.getURLFromConnectionHandle(this);
	}

	public URLConnection getConnection() {
		return conn;
	}

	public static URLConnectionHandle create(URLConnection c) throws IOException {
	    return new URLConnectionHandle(c);
	}

    public String getRequestProperty(String key) {
        return conn.getRequestProperty(key);
    }

    public void setRequestProperty(String key, String value) {
    	conn.setRequestProperty(key, value);
    }
    
    /** Applicable only to HTTP connections **/
    public String getRequestMethod() {
    	if(conn instanceof HttpURLConnection)
    		return ((HttpURLConnection)conn).getRequestMethod();
    	return null;
    }
    
    public void setRequestMethod(String method) throws ProtocolException {
    	if(conn instanceof HttpURLConnection)
    		((HttpURLConnection)conn).setRequestMethod(method);
    }
    
    public boolean isHTTP() {
    	return (conn instanceof HttpURLConnection);
    }
    
    public void setAllowUserInteraction(boolean allowuserinteraction) {
    	conn.setAllowUserInteraction(allowuserinteraction);
    }
	public void setDoInput(boolean doinput) {
		conn.setDoInput(doinput);
	}
	public void setDoOutput(boolean dooutput) {
		conn.setDoOutput(dooutput);
	}
	public OutputStream getOutputStream() throws IOException {
		return conn.getOutputStream();
	}
	public void setInstanceFollowRedirects(boolean followRedirects) {
		if (conn instanceof HttpURLConnection) {
			((HttpURLConnection)conn).setInstanceFollowRedirects(followRedirects);
		}
	}
	
	
	private InputStream getMultipartInputStream() throws IOException{
  		// Falls back to the raw connection stream when the response is not multipart/mixed or has
  		// no parts.
  		InputStream in = getMultipartInputStream(0);
		if(in != null)
			return in;
		return conn.getInputStream();
	}
	
	private int getMultipartContentLength() {
		try {
			// Calls the public getHeaderField, so in multipart mode the first part's
			// Content-Length is tried before the connection's; an unparseable value falls back to
			// the connection's length.
			String length = getHeaderField(NL_CONTENT_LENGTH);
			if(length != null) {
				return Integer.parseInt(length); 
			}
		} catch(NumberFormatException e) {	
		}
		return conn.getContentLength();
	}

	private String getMultipartHeaderField(String key) {
 		try {
			// The part's header is preferred, then the connection's; JavaMail and I/O errors are
			// logged and also reach the connection fallback.
			MimeBodyPart part = getBodyPart(0);
			String header;
			if(part != null) {
				header = part.getHeader(key,null);
				if(header != null) {
					return header;
				}
			}
		} catch (IOException e) {
			AppLogger.logException(e);
		} catch (MessagingException e) {
			AppLogger.logException(e);
		}
		return conn.getHeaderField(key);
	}	
		
	private String getMultipartContentEncoding(boolean validate) {
 		try {
			MimeBodyPart part = getBodyPart(0);
			if(part != null) {
				// The order is the part's Content-Encoding header, then the charset in the part's
				// Content-Type, then the connection's encoding, which is also used when validation
				// leaves the value null.
				String encoding = part.getHeader(NL_CONTENT_ENCODING,null);
				if(encoding == null) {
					encoding = URLUtil.getEncodingFromContentType(part.getContentType());
				}
				if(validate) {
					encoding = URLUtil.checkEncoding(encoding);
				}
				if(encoding != null) {
					return encoding;
				} 
			}
	    	return URLUtil.getContentEncoding(conn, validate);
		} catch (IOException e) {
			AppLogger.logException(e);
		} catch (MessagingException e) {
			AppLogger.logException(e);
		}
		// Reached only when reading the parts throws.
		return null;
	}	
	
	private String getMultipartContentType() throws IOException {
		try {
			MimeBodyPart part = getBodyPart(0);
			if(part != null) {
				return part.getContentType();
			}
		} catch (MessagingException e) {
			throw new IOException(e);
		}
		
		return HttpUtil.getHeaderField(conn,"Content-Type");
	}
		
	/**
	 * The multipart object is built only when the connection's Content-Type starts with
	 * multipart/mixed, ignoring case; otherwise it stays null and the header is checked again on
	 * each call. Returns null when index is past the part count, e.g. index 1 of a one-part
	 * response.
	 */
	private MimeBodyPart getBodyPart(int index) throws IOException, MessagingException {
		if(multipartData == null) {
	        	String type = HttpUtil.getHeaderField(conn,"Content-Type");
	    		if(StringUtil.startsWithIgnoreCase(type, NL_MULTIPART_MIXED)) {
	    			multipartData = new MimeMultipart(new DataSource() {

	    				public String getContentType() {
	    					return conn.getContentType();
	    				}
	    				public InputStream getInputStream() throws IOException {
	    					// The parser reads directly from the connection's input stream.
	    					return conn.getInputStream();
	    				}
	    				public String getName() {
	    					return conn.getURL().toString();
	    				}
	    				public OutputStream getOutputStream() throws IOException {
	    					// Read-only source: writing is refused.
	    					throw new IOException(NL_UNSUPPORTED);
	    				}
	    				
	    			});
	    		}
		}
		if(multipartData != null && multipartData.getCount() > index) {
			return (MimeBodyPart) multipartData.getBodyPart(index);
		}
		return null;		
	}

	private InputStream getMultipartInputStream(int index) throws IOException {
		try {
			MimeBodyPart part = getBodyPart(index);
			if(part == null) {
				return null;
			}
			return part.getInputStream();
		} catch (MessagingException e) {
			// JavaMail errors are rethrown as IOException so callers handle a single exception
			// type.
			throw new IOException(e);
		}
	}
	
	/**
	 * Returns the second part's bytes, copied one byte at a time, or null when multipart parsing
	 * is off or there is no second part. No response-code check is made here.
	 */
	public byte[] getExtraBinaryData() throws IOException {
		if(parseMultipartStreams) {
			InputStream in = getMultipartInputStream(1);
			if(in != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int c = 0;
				while((c = in.read())!=-1)
					baos.write(c);
				return baos.toByteArray();
			}
		}
		return null;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ellelia.net.URLHandle#attemptSetConnectTimeout(int)
	 */
	public void attemptSetConnectTimeout(int timeout) {
		attemptSetConnectTimeout(this.conn, timeout);
	}
	/* (non-Javadoc)
	 * @see com.ellelia.net.URLHandle#attemptSetReadTimeout(int)
	 */
	public void attemptSetReadTimeout(int timeout) {
		attemptSetReadTimeout(this.conn, timeout);
	}
	public static void attemptSetConnectTimeout(URLConnection conn, int timeout) {
		// Called by reflection and inside a catch-all, so a connection without the method, or one
		// that rejects the value, leaves the timeout unchanged without an error.
		final String NL_SET_CONNECT_TIMEOUT = "setConnectTimeout";
		try {
			Method m =  URLConnection.class.getDeclaredMethod(NL_SET_CONNECT_TIMEOUT, new Class[] {Integer.TYPE} );
			m.invoke(conn, new Object[] {new Integer(timeout)});
		} catch (Exception e) {
		}
	}
	public static void attemptSetReadTimeout(URLConnection conn, int timeout) {
		// Same reflective, exception-swallowing pattern as the connect timeout.
		final String NL_SET_READ_TIMEOUT = "setReadTimeout";
		try {
			Method m =  URLConnection.class.getDeclaredMethod(NL_SET_READ_TIMEOUT, new Class[] {Integer.TYPE} );
			m.invoke(conn, new Object[] { new Integer(timeout)});
		} catch (Exception e) {
		}		
	}
}
