package com.ellelia.net;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Sets up a text conversation over a socket: a read timeout and a print stream for the
 * commands sent.
 */
public class SocketUtil
{
	private final Socket socket;
	private PrintStream printStream;

	/**
	 * @param timeout the read timeout in milliseconds; 0 or less waits without limit
	 */
	public SocketUtil(Socket socket, int timeout) throws IOException
	{
		this.socket = socket;
		socket.setSoTimeout(Math.max(timeout, 0));
	}

	/**
	 * A print stream writing to the socket, flushed at each line.
	 */
	public synchronized PrintStream getPrintStream() throws IOException
	{
		if (printStream == null)
		{
			printStream = new PrintStream(socket.getOutputStream(), true, "ISO-8859-1"); //$NON-NLS-1$
		}
		return printStream;
	}

	public Socket getSocket()
	{
		return socket;
	}
}
