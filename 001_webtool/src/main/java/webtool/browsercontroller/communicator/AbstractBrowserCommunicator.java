/*
 * Connects this program with a browser extension over one local TCP connection. The
 * message-handler constructor gets an open port from a PortFinder seeded with the preferred
 * Firefox communicator port. It records that port as a const PORT line in UsePort.js inside the
 * extension directory, then starts a background thread that listens on the port, accepts a single
 * connection and stops listening. Incoming messages go to the first handler that accepts their
 * start byte, while sendCommand frames outgoing text through the subclass hooks startCommand and
 * endCommand. close can be called from any thread and also runs when the reader thread ends.
 */
package webtool.browsercontroller.communicator;

import com.ellelia.net.PortFinder;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.ByteBuffer;
import com.ellelia.util.ReadyProvider;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.List;

import webtool.browsercontroller.communicator.command.Command;
import webtool.browsercontroller.communicator.command.SimpleCommand;

public abstract class AbstractBrowserCommunicator {

	private static final String NL_CONST_PORT = "const PORT="; //$NON-NLS-1$
	private static final String NL_USE_PORT_JS = "UsePort.js"; //$NON-NLS-1$
	protected static final String NL_UTF8 = "UTF-8"; //$NON-NLS-1$

	/**
	 * Volatile because getPortJUnit and close read it from threads other than the reader thread
	 * that assigns it.
	 */
	private volatile ServerSocket serverSocket = null;
	private Socket socket = null;
	private Thread socketThread = null;
	private boolean socketConnected = false;
	private List<IBrowserMessageHandler> messageHandlers;
	private int port;

	protected AbstractBrowserCommunicator() {
	}

	protected AbstractBrowserCommunicator(int port) throws IOException {
		// A null host makes Socket connect to the loopback address; this form starts no reader
		// thread and sets no handlers or port.
		socket = new Socket((String) null, port);
	}

	public AbstractBrowserCommunicator(List<IBrowserMessageHandler> messageHandlers) {
		super();
		this.messageHandlers = messageHandlers;
		this.port = findPortAndWritePortIdentificationFile();
		Runnable r = new Runnable() {
			public void run() {
				InputStream socketStream = null;
				try {
					Logger.getLogger().debug("Waiting for connection"); //$NON-NLS-1$
					// Checking socketThread under the lock means a close that ran before this
					// point leaves it null, so the thread exits instead of opening a server socket
					// that nothing would close.
					synchronized (AbstractBrowserCommunicator.this) {
						if (socketThread == null) {
							return;
						}
						serverSocket = new ServerSocket(port);
					}
					// Only one browser connection is accepted; the listener is closed right away
					// so the port is no longer listened on.
					socket = serverSocket.accept();
					serverSocket.close();
					Logger.getLogger().debug("Received connection"); //$NON-NLS-1$
					socketConnected = true;
					// Handlers get the output stream only once the connection exists, so they can
					// reply to the messages they process.
					configureMessageHandlers();
					socketStream = new BufferedInputStream(socket.getInputStream());
					// Reads one message per pass until interrupted or the stream ends. Any
					// IOException other than a failure to create the server socket, including the
					// one caused by close shutting the socket, ends the loop silently.
					do {
						readFromSocket(socketStream);
					} while (!Thread.interrupted());
				} catch (IOException e) {
					if (serverSocket == null) {
						Logger.getLogger().warnTrace(e);
					}
				} catch (OutOfMemoryError e) {
					Logger.getLogger().warnTrace(e);
				} finally {
					// Runs on every exit path of the thread and resets the connected state; a
					// later close from the owner then finds socket and socketThread already null.
					close();
					if (socketStream != null) {
						try {
							socketStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		};

		final String NL_BROWSER_COMMUNICATOR_SOCKET = "Browser Communicator Socket"; //$NON-NLS-1$
		socketThread = new Thread(r, NL_BROWSER_COMMUNICATOR_SOCKET);
		socketThread.start();
	}

	private int findPortAndWritePortIdentificationFile() {
		int ffPort = AppPreferenceProvider.getBrowserTestingPreferenceProvider().
				getFirefoxCommunicatorPort();
		PortFinder finder = new PortFinder(ffPort);
		int port = finder.findOpenPort();
		writePortIdentificationFile(port);
		return port;
	}

	/**
	 * Overwrites UsePort.js with a single line, for example const PORT=4444 for port 4444. A
	 * failure to open the file is only logged.
	 */
	private void writePortIdentificationFile(int port) {
		File tempFile = new File(getExtensionDirectory(), NL_USE_PORT_JS);
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(tempFile));
			pw.println(NL_CONST_PORT + port);
		} catch (IOException ioe) {
			Logger.getLogger().warnTrace(ioe);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	protected abstract File getExtensionDirectory();

	/**
	 * Should start the command. Subclasses should write out any bytes
	 * preceding the command.
	 * 
	 * @param os
	 * @param payloadLength
	 *            the length of the command as encoded to bytes in the UTF-8
	 *            encoding
	 * @throws IOException
	 */
	protected abstract void startCommand(OutputStream os, int payloadLength) throws IOException;

	/**
	 * Called after the command has been written. Subclasses should write out
	 * any trailing bytes if necessary.
	 * 
	 * @param os
	 * @throws IOException
	 */
	protected abstract void endCommand(OutputStream os) throws IOException;

	private void configureMessageHandlers() throws IOException {
		for (IBrowserMessageHandler handler : messageHandlers) {
			handler.setOutputStream(socket.getOutputStream());
		}
	}

	private void readFromSocket(InputStream is) throws IOException {
		ByteBuffer buffer = new ByteBuffer();
		int c;

		// Each call handles one message: the start byte picks the handler, which reads the rest
		// into the buffer and then processes it. A byte that no handler claims is logged and
		// dropped, and the next pass reads the following byte. End of stream throws EOFException,
		// which ends the reader loop.
		if ((c = is.read()) > -1) {
			IBrowserMessageHandler handler = getHandlerForMessageStart(c);
			if (handler != null) {
				buffer.write(c);
				handler.read(is, buffer);
				handler.processMessage(buffer);
			} else {
				Logger.getLogger().error("IBrowserMessageHandler is null"); //$NON-NLS-1$
			}
		} else {
			throw new EOFException();
		}
	}

	/**
	 * List order matters, because the first handler that accepts the byte wins.
	 */
	private IBrowserMessageHandler getHandlerForMessageStart(int startByte) {
		for (IBrowserMessageHandler handler : messageHandlers) {
			if (handler.acceptsMessageStart(startByte)) {
				return handler;
			}
		}
		return null;
	}

	/**
	 * Closing the client socket unblocks a pending read, and closing the server socket unblocks a
	 * pending accept. Clearing socketThread stops a reader thread that has not yet created its
	 * server socket.
	 */
	public synchronized void close() {
		try {
			if (socket != null) {
				Logger.getLogger().debug("Closing sockets"); //$NON-NLS-1$
				socket.close();
			}
			Thread localThread = socketThread;
			socketThread = null;
			if (localThread != null) {
				if (serverSocket != null && !serverSocket.isClosed()) {
					serverSocket.close();
				}
				localThread.interrupt();
			}
		} catch (IOException ioe) {
			Logger.getLogger().warnTrace(ioe);
		} finally {
			socket = null;
			socketConnected = false;

		}
	}

	/**
	 * True only when connected and every handler implementing ReadyProvider reports ready; other
	 * handlers do not affect the result.
	 */
	public boolean isReady() {
		boolean ret = socketConnected;
		for (IBrowserMessageHandler handler : messageHandlers) {
			if (handler instanceof ReadyProvider) {
				ret &= ((ReadyProvider) handler).isReady();
			}
		}
		return ret;
	}

	public void sendCommand(int commandType, String data) throws IOException {
		sendCommand(new SimpleCommand(commandType, data));
	}

	/**
	 * startCommand receives the UTF-8 byte length, not the char count, so é counts as 2. Throws
	 * SocketException before a connection is accepted or after close.
	 */
	public void sendCommand(Command command) throws IOException {
		if (socket != null) {
			OutputStream os = socket.getOutputStream();
			String commandString = buildCommand(command);
			startCommand(os, commandString.getBytes(NL_UTF8).length);
			writeCommand(commandString, os);
			endCommand(os);
			os.flush();
		} else {
			throw new SocketException("Browser socket is closed!"); //$NON-NLS-1$
		}
	}

	/**
	 * Each header is followed by a newline, and a blank line separates headers from payload:
	 * headers A and B with payload x give A\nB\n\nx, 6 bytes. A null payload leaves only the
	 * headers and the blank line.
	 */
	protected String buildCommand(Command command) {
		StringBuilder commandString = new StringBuilder();
		for (Iterator<String> it = command.getHeaders().iterator(); it.hasNext();) {
			commandString.append(it.next() + "\n"); //$NON-NLS-1$
		}
		commandString.append("\n"); //$NON-NLS-1$
		String payload = command.createPayload();
		if (payload != null) {
			commandString.append(payload);
		}
		return commandString.toString();
	}

	protected void writeCommand(String command, OutputStream os) throws IOException {
		// The writer is flushed but not closed, since closing it would close the socket stream.
		Writer writer = new OutputStreamWriter(os, NL_UTF8);
		writer.write(command);
		writer.flush();
	}

	/**
	 * TCP Port to be used by JUnit / Native Test Runner.
	 */
	public int getPortJUnit() {
		// Stays -1, with a warning, until the reader thread has created the server socket.
		int port = -1;
		if (serverSocket != null) { 
			port = serverSocket.getLocalPort();
		} else {
			Logger.getLogger().warn("Could not get port because server socket was not defined"); //$NON-NLS-1$
		}
		
		return port;
	}
	
	/**
	 * Port used for internal SOAtest communication with the browser.
	 * Use getPortJUnit() for port used by native test runner.
	 * 
	 * @see webtool.browsercontroller.communicator.AbstractBrowserCommunicator#getPortJUnit()
	 */
	protected int getPort() {
		// The port picked at construction and written to UsePort.js; it stays 0 when the object is
		// built with the port-only or no-argument constructor.
		return port; 
	}
}
