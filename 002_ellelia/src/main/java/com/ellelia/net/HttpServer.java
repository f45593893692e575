package com.ellelia.net;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A small HTTP server on one port of the loopback address. Each connection is read until the
 * request (headers and any body) is complete and handed to {@link #process(String, Socket,
 * boolean)}, which writes the response.
 */
public abstract class HttpServer
{
	private static final int VERSION = 1;

	/** The port used when none is given. */
	public static final int DEFAULT_PORT = 8080;

	protected static final String crlf = "\r\n"; //$NON-NLS-1$

	private static final String NL_HTTP_1_1 = "HTTP/1.1 "; //$NON-NLS-1$
	private static final String NL_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz"; //$NON-NLS-1$
	private static final int READ_TIMEOUT = 30000;
	/** The request that asks a server on this machine to stop. */
	private static final String NL_STOP_REQUEST = "STOP / HTTP/1.0" + crlf + crlf; //$NON-NLS-1$

	protected int port;

	private transient ServerSocket serverSocket;
	private transient Thread acceptThread;
	private transient Writer log;

	public HttpServer()
	{
		this(DEFAULT_PORT);
	}

	public HttpServer(int port)
	{
		this.port = port;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port) throws IOException
	{
		throwIfRunning();
		this.port = port;
	}

	/**
	 * Handles one request and writes the response to <code>sock</code>.
	 * @param req the request: its header lines and, after an empty line, its body
	 * @param force true when no more data will come, so an incomplete request must be handled
	 * as it is
	 * @return false when the request is not complete yet (more data is read and the call
	 * repeated)
	 */
	protected abstract boolean process(String req, Socket sock, boolean force) throws IOException;

	/**
	 * The log that requests and responses are written to; null for none.
	 */
	public synchronized void setLog(Writer log)
	{
		this.log = log;
	}

	/**
	 * Writes <code>text</code> to the log, if there is one.
	 */
	protected synchronized void log(String text)
	{
		if (log == null || text == null)
		{
			return;
		}
		try
		{
			log.write(text);
			log.write(crlf);
			log.flush();
		}
		catch (IOException e)
		{
			AppLogger.logException(e);
		}
	}

	public synchronized boolean isRunning()
	{
		return serverSocket != null && !serverSocket.isClosed();
	}

	/**
	 * @throws IOException when the server is running (its settings cannot change then)
	 */
	protected void throwIfRunning() throws IOException
	{
		if (isRunning())
		{
			throw new IOException(NetConstants.get("server.running")); //$NON-NLS-1$
		}
	}

	/**
	 * Starts accepting connections on the port.
	 */
	public synchronized void start() throws IOException
	{
		if (isRunning())
		{
			return;
		}
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		final ServerSocket listening = serverSocket;
		acceptThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				acceptLoop(listening);
			}
		}, getClass().getName() + ":" + port); //$NON-NLS-1$
		// Not a daemon: a server started from a main() keeps the program running.
		acceptThread.setDaemon(false);
		acceptThread.start();
	}

	/**
	 * Stops accepting connections. A server that is not running here asks the one running on its
	 * port (as one more program on this machine) to stop, and waits until it has.
	 */
	public synchronized void stop() throws IOException
	{
		if (serverSocket == null)
		{
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port))
			{
				socket.getOutputStream().write(NL_STOP_REQUEST.getBytes("ISO-8859-1")); //$NON-NLS-1$
				socket.getInputStream().read();
			}
		}
		else
		{
			Thread accepting = acceptThread;
			try
			{
				serverSocket.close();
				// The port is free only once the accepting thread has left accept()
				accepting.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			finally
			{
				serverSocket = null;
				acceptThread = null;
			}
		}
	}

	private void acceptLoop(ServerSocket listening)
	{
		while (!listening.isClosed())
		{
			final Socket socket;
			try
			{
				socket = listening.accept();
			}
			catch (SocketException e)
			{
				// closed by stop()
				return;
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
				continue;
			}
			Thread handler = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					handle(socket);
				}
			});
			handler.setDaemon(true);
			handler.start();
		}
	}

	/**
	 * Reads a request from <code>socket</code> and processes it.
	 */
	protected void handle(Socket socket)
	{
		try
		{
			socket.setSoTimeout(READ_TIMEOUT);
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			boolean done = false;
			while (!done)
			{
				int n;
				try
				{
					n = in.read(buf);
				}
				catch (java.net.SocketTimeoutException e)
				{
					n = -1;
				}
				if (n > 0)
				{
					request.write(buf, 0, n);
				}
				String req = request.toString("ISO-8859-1"); //$NON-NLS-1$
				boolean headersComplete = req.indexOf(crlf + crlf) >= 0 || req.indexOf("\n\n") >= 0; //$NON-NLS-1$
				if (n < 0)
				{
					if (req.length() > 0)
					{
						process(req, socket, true);
					}
					done = true;
				}
				else if (req.equals(NL_STOP_REQUEST))
				{
					stop();
					done = true;
				}
				else if (headersComplete)
				{
					boolean force = in.available() == 0 && !isPostWithMissingBody(req);
					done = process(req, socket, force) || force;
				}
			}
		}
		catch (IOException e)
		{
			AppLogger.logException(e);
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// already closed
			}
		}
	}

	/* True when the request announces a longer body than has been read. */
	private static boolean isPostWithMissingBody(String req)
	{
		int end = req.indexOf(crlf + crlf);
		int sep = 4;
		if (end < 0)
		{
			end = req.indexOf("\n\n"); //$NON-NLS-1$
			sep = 2;
		}
		if (end < 0)
		{
			return true;
		}
		String header = req.substring(0, end).toLowerCase(Locale.ENGLISH);
		int idx = header.indexOf("content-length:"); //$NON-NLS-1$
		if (idx < 0)
		{
			return false;
		}
		int eol = header.indexOf('\n', idx);
		String value = header.substring(idx + 15, eol < 0 ? header.length() : eol).trim();
		try
		{
			return req.length() - end - sep < Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * The reason phrase of the HTTP status <code>code</code>.
	 */
	public static String getDescription(int code)
	{
		switch (code)
		{
			case 100: return "Continue"; //$NON-NLS-1$
			case 200: return "OK"; //$NON-NLS-1$
			case 201: return "Created"; //$NON-NLS-1$
			case 202: return "Accepted"; //$NON-NLS-1$
			case 204: return "No Content"; //$NON-NLS-1$
			case 301: return "Moved Permanently"; //$NON-NLS-1$
			case 302: return "Found"; //$NON-NLS-1$
			case 304: return "Not Modified"; //$NON-NLS-1$
			case 307: return "Temporary Redirect"; //$NON-NLS-1$
			case 400: return "Bad Request"; //$NON-NLS-1$
			case 401: return "Unauthorized"; //$NON-NLS-1$
			case 403: return "Forbidden"; //$NON-NLS-1$
			case 404: return "Not Found"; //$NON-NLS-1$
			case 405: return "Method Not Allowed"; //$NON-NLS-1$
			case 407: return "Proxy Authentication Required"; //$NON-NLS-1$
			case 408: return "Request Timeout"; //$NON-NLS-1$
			case 415: return "Unsupported Media Type"; //$NON-NLS-1$
			case 500: return "Internal Server Error"; //$NON-NLS-1$
			case 501: return "Not Implemented"; //$NON-NLS-1$
			case 502: return "Bad Gateway"; //$NON-NLS-1$
			case 503: return "Service Unavailable"; //$NON-NLS-1$
			case 504: return "Gateway Timeout"; //$NON-NLS-1$
			default: return ""; //$NON-NLS-1$
		}
	}

	static String formatDate(long time)
	{
		SimpleDateFormat f = new SimpleDateFormat(NL_DATE_FORMAT, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		return f.format(new Date(time));
	}

	/**
	 * The status line and common headers of a 200 response for content last changed at
	 * <code>lastModified</code>; each line ends with CRLF.
	 */
	protected String okHeader(long lastModified)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(NL_HTTP_1_1).append(200).append(' ').append(getDescription(200)).append(crlf);
		sb.append("Date: ").append(formatDate(System.currentTimeMillis())).append(crlf); //$NON-NLS-1$
		sb.append("Server: ").append(getClass().getName()).append(crlf); //$NON-NLS-1$
		if (lastModified > 0)
		{
			sb.append("Last-Modified: ").append(formatDate(lastModified)).append(crlf); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * Writes <code>text</code> to <code>sock</code>.
	 * @return true (the request is handled)
	 */
	protected boolean send(String text, Socket sock) throws IOException
	{
		log(text);
		OutputStream out = sock.getOutputStream();
		out.write(text.getBytes("ISO-8859-1")); //$NON-NLS-1$
		out.flush();
		return true;
	}

	/**
	 * Sends an error response with a short HTML body.
	 * @return true (the request is handled)
	 */
	protected boolean sendError(int code, String extraHeaders, Socket sock) throws IOException
	{
		String body = "<html><body><h1>" + code + " " + getDescription(code) + "</h1></body></html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		StringBuilder sb = new StringBuilder();
		sb.append(NL_HTTP_1_1).append(code).append(' ').append(getDescription(code)).append(crlf);
		sb.append("Date: ").append(formatDate(System.currentTimeMillis())).append(crlf); //$NON-NLS-1$
		sb.append("Content-Type: text/html").append(crlf); //$NON-NLS-1$
		sb.append("Content-Length: ").append(body.length()).append(crlf); //$NON-NLS-1$
		if (extraHeaders != null)
		{
			sb.append(extraHeaders);
		}
		sb.append("Connection: close").append(crlf).append(crlf); //$NON-NLS-1$
		sb.append(body);
		return send(sb.toString(), sock);
	}

	protected boolean notFound(Socket sock) throws IOException
	{
		return sendError(404, null, sock);
	}

	protected boolean forbidden(Socket sock) throws IOException
	{
		return sendError(403, null, sock);
	}

	protected boolean notImplemented(Socket sock) throws IOException
	{
		return sendError(501, null, sock);
	}

	protected boolean internalServerError(Socket sock) throws IOException
	{
		return sendError(500, null, sock);
	}

	protected boolean proxyAuthenticationRequired(Socket sock) throws IOException
	{
		return sendError(407, "Proxy-Authenticate: Basic realm=\"proxy\"" + crlf, sock); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof HttpServer && ((HttpServer)obj).port == port
				&& obj.getClass() == getClass();
	}

	@Override
	public int hashCode()
	{
		return port;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		if (version != VERSION)
		{
			throw new UnsupportedVersion(version);
		}
		port = in.readInt("port"); //$NON-NLS-1$
	}

	protected void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(VERSION);
		out.writeInt(port, "port"); //$NON-NLS-1$
	}
}
