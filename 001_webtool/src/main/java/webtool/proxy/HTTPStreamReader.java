package webtool.proxy;

import com.ellelia.net.LoggingInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.ChunkedInputStream;

import webtool.proxy.authenticator.ConnectionAuthenticator;

/**
 * <p>
 * This class is used to read incoming HTTP message streams.
 * </p>
 */
public class HTTPStreamReader {
	   
	public static HTTPMessage readHeader(InputStream in, AggregateEventHandler eventHandler) 
		throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HTTPMessage header = null;
		int len = -1;
		while (!reachedEnd(out) && (len = in.read()) != -1) {
			out.write(len);			
		}
		out.flush();
		
		if (reachedEnd(out)) {
			header = HTTPMessageFactory.getHTTPMessage(out.toByteArray());
		}
		return header;
	}

	public static HTTPMessage readBody(HTTPMessage partMessage, InputStream in, 
			OutputStream out, boolean alwaysClose, boolean forceReadingBody, 
			AggregateEventHandler eventHandler) throws IOException {		
		int length = partMessage.getContentLength();
		
		if (isResponseWithNoBodyExpected(partMessage) && (length <= 0)) {
			// return if the message is a response and the response does not
			// contain a body, unless an explicit content length definition
			// was received.
			return partMessage;
		}
		
		LoggingInputStream lis = new ProxyLoggingInputStream(in);
		lis.addLogStream(partMessage.getByteStream());
		in = lis;
		// if responding return the body read to the response message stream		
		if (out != null && !isResponseWithNoBodyExpected(partMessage)) {
			lis.addLogStream(out);
		}
		
		boolean chunked = partMessage.isChunked();
		if (length != -1 && !chunked) {
			byte[] data = new byte[1024];
			int len = 0;
			int read = 0;			
			while (read < length && (len = in.read(data, 0, Math.min(data.length, length - read))) != -1) {
				read += len;
			}
		} else if (partMessage.isResponse() 
				&& !((HTTPResponseMessage)partMessage).isResponseWithoutBody()) {
			if (chunked) {
				in = new ChunkedInputStream(in);
			}
			if (forceReadingBody || chunked) {
				byte[] bytes = new byte[1024];
				int len = 0;
				do {
					len = in.read(bytes);
				} while (len != -1);				
			}
		}
		// in the case where there is no length or chunked to
		// define the message body size, one should not read
		// the stream since it will block until the socket
		// is closed by the server.
		
		// be sure to finish the data stream so that it does
		// not contain any data, that will mess up the 
		// http streaming logic later.
		
		if (out != null) {
			out.flush();
			if (shouldCloseOutputStream(partMessage, alwaysClose)) {
				out.close();
			} 
		}
		return partMessage;
	}
	
	private static boolean isResponseWithNoBodyExpected(HTTPMessage message) {
		if (message.isResponse() && ((HTTPResponseMessage)message).isResponseWithoutBody()) {
			
			return true;
		}
		return false;
	}
	
	private static boolean shouldCloseOutputStream(HTTPMessage message, boolean alwaysClose) { 
		if (message.isResponse()) {
			if (((HTTPResponseMessage)message).isClosing() || alwaysClose) {
				return true;
			}
		}
		return false;
	}
	
	public static HTTPMessage readProxyConnectResponse(InputStream in, boolean close, 
			boolean isPCHeaderUser, AggregateEventHandler eventHandler) throws IOException {
		return doRead(in, null, close, isPCHeaderUser, true, eventHandler); 
	}

	public static HTTPMessage read(InputStream in, OutputStream out, boolean close, 
			boolean isPCHeaderUser, AggregateEventHandler eventHandler) throws IOException {
		return doRead(in, out, close, isPCHeaderUser, false, eventHandler); 
	}
	
	private static HTTPMessage doRead(InputStream in, OutputStream out, boolean close, 
			boolean isPCHeaderUser, boolean isProxyConnectResponse, AggregateEventHandler eventHandler) 
		throws IOException {		
		eventHandler.logInfo("Reading Header");
		HTTPMessage message = readHeader(in, eventHandler);
		eventHandler.logInfo("Read Header");
		
		if (message != null) {			
			eventHandler.logInfo("Header: " + new String(message.getRawMessage()));
			if (ConnectionAuthenticator.isAuthorizationResponse(message)) {
				out = null; // authorization responses are not forwarded
			} else {
				setProxyConnectionHeader(message, isPCHeaderUser);
			}
			// forward the header to the output stream, if any
			if (out != null) {
				eventHandler.setState("Write Client");
				eventHandler.logInfo("Writing Message");
				out.write(message.getRawMessage());
				out.flush();
				eventHandler.logInfo("Wrote Message");
			}
			eventHandler.logInfo("Reading Body");
			boolean forceReadingBody = shouldForceReadingBody(message, isProxyConnectResponse);
			readBody(message, in, out, close, forceReadingBody, eventHandler);
			eventHandler.logInfo("Read Body");
		} 
		return message;
	}
	
	private static boolean shouldForceReadingBody(HTTPMessage message, boolean isProxyConnectResponse) {
		boolean forceReadingBody = true;
		if (isProxyConnectResponse && message.isResponse()) {
			HTTPResponseMessage response = (HTTPResponseMessage)message;
			forceReadingBody = response.getResponseCode() != 200;
			// if response is 200, expect no data since proxy has 
			// already connected to destination site
		}
		return forceReadingBody;
	}
	
	//	 handle the proxy-connection header.
	protected static void setProxyConnectionHeader(HTTPMessage message, boolean isPCHeaderUser) {
		if (message.isResponse() && isPCHeaderUser) {
			HTTPMessageHeader header = message.getHeader();
			HTTPResponseMessage response = (HTTPResponseMessage)message;
			if (!response.isClosing()) {
				// set the keepalive headers if not already set
				header.setValue("Proxy-Connection", 
						"Keep-Alive");
			} else {									
				header.setValue("Proxy-Connection", 
						"Close");
			}	
			// remove the duplicate entries
			header.removePair("Connection");
		}
	}

	private static boolean reachedEnd(ByteArrayOutputStream out) {
		byte[] read = out.toByteArray();
		String test = new String(read);
		if (test.endsWith("\r\n\r\n")
				|| test.endsWith("\r\r")
				|| test.endsWith("\n\n")) {
			return true;
		} else {
			return false;
		}		
	}
}
