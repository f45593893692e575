/*
 * Sends one HTTP request per call to runOnce, configured by a properties-format string with a
 * required URL, an optional RequestMethod (default GET) and an optional PayloadFile. runOnce
 * parses that string through a one-entry static cache and, only when the method is exactly POST,
 * loads the payload through a static per-file-name cache. It then fills a fresh client through its
 * setters and calls run, which sends the request over HttpURLConnection. Any IOException,
 * including a status other than 200, is rethrown as a UserMethodException carrying its message.
 */
package webtool.loadtest.sim.util;

import com.ellelia.api.UserMethodException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

public class LightHTTPClient {
	// Request methods
	static final String NL_REQ_METHOD_GET = "GET";
	static final String NL_REQ_METHOD_POST = "POST";

	/**
	 * Maps a payload file name to its bytes; entries are never removed, so each file is read from
	 * disk only on its first use.
	 */
	static Hashtable payloadCache = new Hashtable();
	/**
	 * Holds the last parsed Properties together with the string it came from, so alternating
	 * between two strings reparses on every call.
	 */
	static Properties propsCache = null;
	private static String propsCacheString = null;

	static byte[] readFile(String fileName) throws IOException {
		// translatable strings
		String NL_FILE_TOO_LARGE = "File too large: ";
		String NL_COULD_NOT_READ = "Could not fully read file ";

		// implementation
		File file = new File(fileName);
		long length = file.length();
		// Arrays are int-indexed, so a file longer than Integer.MAX_VALUE bytes cannot be held and
		// is rejected before allocation.
		if (length > (long) Integer.MAX_VALUE) {
			throw new IOException(NL_FILE_TOO_LARGE + file.getAbsolutePath());
		}
		FileInputStream in;
		byte[] data;
		data = new byte[(int) length];
		in = null;
		try {
			int read = 0;
			int offset = 0;
			in = new FileInputStream(file);
			// A single read may return fewer bytes than asked, so the loop advances offset until
			// the buffer is full or read returns -1; a 10,000-byte file might arrive as 8192 then
			// 1808 bytes.
			for (; offset < data.length
					&& (read = in.read(data, offset, data.length - offset)) >= 0; offset += read)
				;
			// Ending early means the stream hit end of file before length bytes, for example if
			// the file shrank after length() was taken.
			if (offset < data.length) {
				throw new IOException(NL_COULD_NOT_READ
						+ file.getAbsolutePath());
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return data;
	}

	protected URL serverURL;
	protected String reqMethod;
	protected byte[] payload;

	public LightHTTPClient() {
	}

	public void setServerURL(URL serverURL) {
		this.serverURL = serverURL;
	}

	public void setRequestMethod(String reqMethod) {
		this.reqMethod = reqMethod;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public void run() throws IOException {
		doHttpURLConnection();
	}

	protected void doHttpURLConnection() throws IOException {
		// translatable strings
		String NL_SERVER_RETURNED = "Server returned ";

		HttpURLConnection conn = (HttpURLConnection) serverURL.openConnection();
		try {
		conn.setRequestMethod(reqMethod);

		// A body is written only for POST with a non-null payload; setDoOutput must come before
		// connect, or getOutputStream fails.
		if (reqMethod.equals(NL_REQ_METHOD_POST) && payload != null) {
			conn.setDoOutput(true);
			conn.connect();
			final OutputStream out;
			out = conn.getOutputStream();
			out.write(payload);
			out.flush();
			out.close();
		}

		// On the GET path nothing has connected yet, and getResponseCode opens the connection and
		// sends the request itself.
		int response = conn.getResponseCode();
		// Any code other than 200, including other 2xx codes, is an error. The connection is
		// released on every path.
		if (response != HttpURLConnection.HTTP_OK) {
			throw new IOException(NL_SERVER_RETURNED + response);
		}
		} finally {
			conn.disconnect();
		}
	}

	protected void doSocket() throws IOException {
		final String NL_TERM = "\r\n";
		final String NL_HTTP = " HTTP/1.0";
		final String NL_HOST = "Host: ";
		final String NL_CONTENT = "Content-Length: ";

		Socket sock = null;

		InputStream in = null;
		OutputStream out = null;

		try {
			String host = serverURL.getHost();
			int port = serverURL.getPort();
			String file = serverURL.getFile();

			// getPort returns -1 when the URL names no port, so this path needs a URL with an
			// explicit port.
			sock = new Socket(host, port);
			out = sock.getOutputStream();

			final String headerPost;
			final String headerHost;
			final String headerLength;

			// Builds an HTTP/1.0 request by hand: request line, Host, Content-Length, a blank
			// line, then the body; payload must be non-null here.
			headerPost = reqMethod + " " + file + NL_HTTP + NL_TERM;
			headerHost = NL_HOST + host + ":" + port + NL_TERM;
			headerLength = NL_CONTENT + payload.length + NL_TERM;

			out.write(headerPost.getBytes());
			out.write(headerHost.getBytes());
			out.write(headerLength.getBytes());
			out.write(NL_TERM.getBytes());
			out.write(payload);
			out.flush();

			in = sock.getInputStream();
			byte[] buff = new byte[1024];
			int read = 0;
			// Reads and discards the response until end of stream, which an HTTP/1.0 server
			// signals by closing the connection.
			do {
				read = in.read(buff);
			} while (read >= 0);

			in.close();
			out.close();
			sock.close();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
				}
			}

			if (sock != null) {
				try {
					sock.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	protected static synchronized Properties parseProperties(String propString)
			throws IOException {
		// Reparses only when the string differs from the cached one; callers then share the same
		// Properties instance.
		if (propsCache == null || !propString.equals(propsCacheString)) {
			Properties props = new Properties();
			props.load(new ByteArrayInputStream(propString.getBytes()));
			propsCache = props;
			propsCacheString = propString;
		}
		return propsCache;
	}

	protected static byte[] getPayload(String payloadFileName)
			throws IOException {
		byte[] payload = null;
		Object payloadObj = payloadCache.get(payloadFileName);
		if (payloadObj == null) {
			payload = readFile(payloadFileName);
			payloadCache.put(payloadFileName, payload);
		} else {
			payload = (byte[]) payloadObj;
		}
		return payload;
	}

	public static void runOnce(String propString) throws UserMethodException {
		// translatable strings
		final String NL_ARG_URL = "URL";
		final String NL_ARG_REQUEST_METHOD = "RequestMethod";
		final String NL_ARG_PAYLOAD_FILE = "PayloadFile";
		final String NL_ERR_ARG_NOT_FOUND = "Argument not found: ";
		final String NL_ERR_MALFORMED_URL = "Malformed URL: ";

		try {
			LightHTTPClient client;
			Properties args = parseProperties(propString);

			Object urlObj = (Object) args.getProperty(NL_ARG_URL);
			Object reqMethodObj = (Object) args
					.getProperty(NL_ARG_REQUEST_METHOD);
			Object payloadFileObj = (Object) args
					.getProperty(NL_ARG_PAYLOAD_FILE);

			URL url = null;
			if (urlObj == null) {
				throw new UserMethodException(NL_ERR_ARG_NOT_FOUND + NL_ARG_URL);
			}

			url = new URL(urlObj.toString());

			// The method is compared case-sensitively, so a value such as "post" does not load a
			// payload file.
			String reqMethod = NL_REQ_METHOD_GET;
			if (reqMethodObj != null) {
				reqMethod = reqMethodObj.toString();
			}

			byte[] payload = null;
			if (reqMethod.equals(NL_REQ_METHOD_POST)) {
				// A POST without PayloadFile keeps payload null, which the request step treats as
				// sending no body.
				if (payloadFileObj != null) {
					payload = getPayload(payloadFileObj.toString());
				}
			}

			client = new LightHTTPClient();

			client.setServerURL(url);
			client.setRequestMethod(reqMethod);
			client.setPayload(payload);
			client.run();
		} catch (MalformedURLException murle) {
			throw new UserMethodException(NL_ERR_MALFORMED_URL
					+ murle.getMessage());
		} catch (IOException ioe) {
			throw new UserMethodException(ioe.getMessage());
		}
	}
}
